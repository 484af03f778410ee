/*
 * Empty marker type that the network task stores, returns and clears.
 */
package hu.torlarix.register.network.lib;

public interface NetworkResponseListener {
}
