/*
 * Deprecated interface whose only added member returns a route of type pa.a_2.
 */
package app.http;

@Deprecated
public interface ManagedRouteHolder extends ca.n_2 {
    pa.a_2 getRoute();
}
