/*
 * Holds one sweepstakes entry as eleven strings, each exposed through a getter and setter whose
 * names do not always match the field. The fields start empty, but the constructor replaces all of
 * them, including with null. No method here relates one field to another, such as remaining
 * entries to total entries.
 */
package com.jalsafen.screen.model;

public class SweepstakesModel {

	/*
	 * class for handling Sweepstakes details
	 * */
	private String sweepsId = ""; 
	private String sweepsType = ""; 
	private String sweepsTitle = "";
	private String sweepsImage = "";
	/**
	 * Price is stored as text and is never parsed or range-checked in this class.
	 */
	private String sweepsPrice = ""; 
	private String sweepsDesc = ""; 
	/**
	 * A featured flag held as a string, with no format set by this class.
	 */
	private String sweepsfeatured = ""; 
	private String sweepscurrency_type = ""; 
	/**
	 * The total and remaining entry counts are both strings, so nothing here keeps remaining at or
	 * below the total.
	 */
	private String sweepsnumberofentries = ""; 
	private String sweepsentriesremaining = ""; 
	/**
	 * Time remaining is free text; its unit and format are left to whoever sets it.
	 */
	private String sweepstimeremaining = "";

	public SweepstakesModel(String sweepsId, String sweepsType, String sweepsTitle,
			String sweepsImage, String sweepsPrice, String sweepsDesc,
			String sweepsfeatured, String sweepscurrency_type,
			String sweepsnumberofentries,String sweepsentriesremaining,String sweepstimeremaining){
		// Calls Object's constructor, which adds nothing to the implicit call.
		super();
		this.sweepsId = sweepsId;
		this.sweepsType = sweepsType;
		this.sweepsTitle = sweepsTitle;
		this.sweepsImage = sweepsImage;
		this.sweepsPrice = sweepsPrice;
		this.sweepsDesc = sweepsDesc;
		this.sweepsfeatured = sweepsfeatured;
		this.sweepscurrency_type = sweepscurrency_type;
		this.sweepsnumberofentries = sweepsnumberofentries;
		this.sweepsentriesremaining = sweepsentriesremaining;
		this.sweepstimeremaining = sweepstimeremaining;
	}

	public String getSweepsId() {
		return sweepsId;
	}

	public void setSweepsId(String sweepsId) {
		this.sweepsId = sweepsId;
	}

	public String getSweepsType() {
		return sweepsType;
	}

	public void setSweepsType(String sweepsType) {
		this.sweepsType = sweepsType;
	}
	
	public String getSweepsTitle() {
		return sweepsTitle;
	}

	public void setSweepsTitle(String sweepsTitle) {
		this.sweepsTitle = sweepsTitle;
	}

	public String getSweepsImage() {
		return sweepsImage;
	}

	public void setSweepsImage(String sweepsImage) {
		this.sweepsImage = sweepsImage;
	}

	public String getSweepsPrice() {
		return sweepsPrice;
	}

	public void setSweepsPrice(String sweepsPrice) {
		this.sweepsPrice = sweepsPrice;
	}

	public String getSweepsDesc() {
		return sweepsDesc;
	}

	public void setSweepsDesc(String sweepsDesc) {
		this.sweepsDesc = sweepsDesc;
	}

	/**
	 * The getter and setter names capitalise Featured, but they read and write the lower-case
	 * sweepsfeatured field.
	 */
	public String getSweepsFeatured() {
		return sweepsfeatured;
	}

	public void setSweepsFeatured(String sweepsfeatured) {
		this.sweepsfeatured = sweepsfeatured;
	}

	/**
	 * The accessor pair CurrencyType maps to the field sweepscurrency_type.
	 */
	public String getSweepsCurrencyType() {
		return sweepscurrency_type;
	}

	public void setSweepsCurrencyType(String sweepscurrency_type) {
		this.sweepscurrency_type = sweepscurrency_type;
	}

	/**
	 * NoOfEntry reads sweepsnumberofentries, the total count, not the remaining count.
	 */
	public String getSweepsNoOfEntry() {
		return sweepsnumberofentries;
	}

	public void setSweepsNoOfEntry(String sweepsnumberofentries) {
		this.sweepsnumberofentries = sweepsnumberofentries;
	}

	/**
	 * NoOfEntryRemain maps to sweepsentriesremaining, which is easy to confuse with the total
	 * above.
	 */
	public String getSweepsNoOfEntryRemain() {
		return sweepsentriesremaining;
	}

	public void setSweepsNoOfEntryRemain(String sweepsentriesremaining) {
		this.sweepsentriesremaining = sweepsentriesremaining;
	}

	/**
	 * TimeRemain maps to sweepstimeremaining.
	 */
	public String getSweepsTimeRemain() {
		return sweepstimeremaining;
	}

	public void setSweepsTimeRemain(String sweepstimeremaining) {
		this.sweepstimeremaining = sweepstimeremaining;
	}
}
