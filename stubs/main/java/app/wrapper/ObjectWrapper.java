// Stand-in for the Play services object wrapper (com.google.android.gms.dynamic.ObjectWrapper /
// IObjectWrapper) under the name the app's map client uses: carries an object across the
// (here in-process) boundary to the map service.
package app.wrapper;

public class ObjectWrapper {
  private final Object wrapped;

  private ObjectWrapper(Object wrapped) {
    this.wrapped = wrapped;
  }

  public static ObjectWrapper wrap(Object object) {
    return new ObjectWrapper(object);
  }

  public static Object unwrap(ObjectWrapper wrapper) {
    return wrapper == null ? null : wrapper.wrapped;
  }
}
