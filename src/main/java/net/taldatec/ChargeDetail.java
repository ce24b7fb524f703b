/*
 * Groups five mutable charge totals, each starting at zero.
 */
package net.taldatec;

public class ChargeDetail {
	public double	dbCharge=0;
	public double	dbChargeVolume=0;
	public double	dbChargeBlocks=0;
	public double	dbChargeDuration=0;
	public double	dbNumBlocks=0;
}
