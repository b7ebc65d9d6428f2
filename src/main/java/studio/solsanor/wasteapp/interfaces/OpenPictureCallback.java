/*
 * Argument-free callback whose only method is done().
 */
package studio.solsanor.wasteapp.interfaces;

public interface OpenPictureCallback {
    void done();
}
