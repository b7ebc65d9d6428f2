/*
 * Single-method callback passed a spot's id when onClick fires.
 */
package studio.solsanor.wasteapp.interfaces;

public interface OnSpotFastItemClickListener {
    public void onClick(String spotId);
}
