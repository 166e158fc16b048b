/*
 * Holds one redeemable reward as nine strings, each with a plain getter and setter. The fields
 * start as empty strings, but the constructor overwrites all of them with the values passed, so a
 * null argument stays null.
 */
package com.jalsafen.screen.model;

public class RedeemPerksModel {
	
	/*
	 * class for handling Rewards details
	 * */

	private String rewardId = ""; // redeemable reward Id (or reward id)
	private String rewardType = ""; // reward type
	private String rewardTitle = ""; // reward title
	private String rewardImage = ""; // reward image
	/**
	 * Kept as text; nothing here parses it or checks that it is numeric or non-negative.
	 */
	private String rewardPrice = ""; // reward price
	private String rewardDesc = ""; // reward description
	/**
	 * Stored as a string rather than a boolean, and this class sets no format for it, so callers
	 * must agree on the values used.
	 */
	private String rewardUnlocked = ""; // reward already unlocked or not
	private String rewardUnlockedMessage = ""; // reward unlocked message
	private String rewardTerms = ""; // reward terms and conditions

	public RedeemPerksModel(String rewardId, String rewardType, String rewardTitle,
			String rewardImage, String rewardPrice, String rewardDesc,
			String rewardUnlocked, String rewardUnlockedMessage,
			String rewardTerms) {
		// Calls Object's constructor, which does nothing beyond the implicit call.
		super();
		this.rewardId = rewardId;
		this.rewardType = rewardType;
		this.rewardTitle = rewardTitle;
		this.rewardImage = rewardImage;
		this.rewardPrice = rewardPrice;
		this.rewardDesc = rewardDesc;
		this.rewardUnlocked = rewardUnlocked;
		this.rewardUnlockedMessage = rewardUnlockedMessage;
		this.rewardTerms = rewardTerms;
	}

	public String getRewardId() {
		return rewardId;
	}

	/**
	 * Like every setter here, it stores the value as given with no trimming, validation or null
	 * check.
	 */
	public void setRewardId(String rewardId) {
		this.rewardId = rewardId;
	}

	public String getRewardType() {
		return rewardType;
	}

	public void setRewardType(String rewardType) {
		this.rewardType = rewardType;
	}
	
	public String getRewardTitle() {
		return rewardTitle;
	}

	public void setRewardTitle(String rewardTitle) {
		this.rewardTitle = rewardTitle;
	}

	public String getRewardImage() {
		return rewardImage;
	}

	public void setRewardImage(String rewardImage) {
		this.rewardImage = rewardImage;
	}

	public String getRewardPrice() {
		return rewardPrice;
	}

	public void setRewardPrice(String rewardPrice) {
		this.rewardPrice = rewardPrice;
	}

	public String getRewardDesc() {
		return rewardDesc;
	}

	public void setRewardDesc(String rewardDesc) {
		this.rewardDesc = rewardDesc;
	}

	/**
	 * Returns the raw string, so callers compare text rather than test a flag.
	 */
	public String getRewardUnlocked() {
		return rewardUnlocked;
	}

	public void setRewardUnlocked(String rewardUnlocked) {
		this.rewardUnlocked = rewardUnlocked;
	}

	public String getRewardUnlockedMessage() {
		return rewardUnlockedMessage;
	}

	public void setRewardUnlockedMessage(String rewardUnlockedMessage) {
		this.rewardUnlockedMessage = rewardUnlockedMessage;
	}

	public String getRewardTerms() {
		return rewardTerms;
	}

	public void setRewardTerms(String rewardTerms) {
		this.rewardTerms = rewardTerms;
	}
}
