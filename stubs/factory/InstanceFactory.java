// Stand-in for Dagger's Factory (outside library, renamed factory.InstanceFactory).
package factory;

import provider.InstanceProvider;

public interface InstanceFactory<T> extends InstanceProvider<T> {
}
