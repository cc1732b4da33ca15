/*
 * Unchecked exception holding the absent Dependency; getMessage joins "Missing " with its string
 * form.
 */
package app.error;

import dependency.Dependency;

public final class MissingDependencyException extends UnsupportedOperationException {
    private final Dependency dependency;

    public MissingDependencyException(Dependency dependency) {
        this.dependency = dependency;
    }

    @Override
    public String getMessage() {
        return "Missing " + dependency;
    }
}
