/*
 * Builds a RequestFactory by handing the request's context, name, callback and no-backup-directory
 * flag to ProxyFactoryImpl.
 */
package unnamed;

public final class ProxyFactory implements RequestFactory.FactoryProvider {
     @Override
     public RequestFactory create(RequestFactory.FactoryRequest factoryRequest) {
          return new ProxyFactoryImpl(factoryRequest.context, factoryRequest.name, factoryRequest.callback, factoryRequest.useNoBackupDirectory);
     }
}
