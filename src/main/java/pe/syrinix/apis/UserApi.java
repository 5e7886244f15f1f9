/*
 * Declares no methods, so it defines no endpoints.
 */
package pe.syrinix.apis;

public interface UserApi {
}
