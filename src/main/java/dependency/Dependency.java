/*
 * Declares an empty class with no fields, constructors or methods.
 */
package dependency;

public class Dependency {
}
