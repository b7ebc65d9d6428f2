/*
 * Declares one no-argument method, removeAllListeners, that each implementing class must provide.
 */
package studio.solsanor.wasteapp.realm;

public interface ListenerRemovable {

	void removeAllListeners();
}
