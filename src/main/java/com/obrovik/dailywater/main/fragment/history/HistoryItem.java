/*
 * Holds one logged drink: the cup name, the drink time in epoch milliseconds and the amount.
 * HistoryFragment builds these from database rows, and HistoryAdapter reads them.
 */
package com.obrovik.dailywater.main.fragment.history;

public class HistoryItem {
	private String cup;
	private long drinkTime;
	private int drinkAmount;
	
	public HistoryItem(String cup, long logTime, int drinkAmount) {
		this.cup = cup;
		this.drinkTime = logTime;
		this.drinkAmount = drinkAmount;
	}
	
	public String getCup() {
		return cup;
	}
	public void setCup(String cup) {
		this.cup = cup;
	}
	public long getDrinkTime() {
		return drinkTime;
	}
	public void setDrinkTime(long drinkTime) {
		this.drinkTime = drinkTime;
	}
	public int getDrinkAmount() {
		return drinkAmount;
	}
	public void setDrinkAmount(int drinkAmount) {
		this.drinkAmount = drinkAmount;
	}
}
