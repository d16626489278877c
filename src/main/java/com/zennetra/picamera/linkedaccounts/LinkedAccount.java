/*
 * Gson model of a linked account: its id, its type and its link identity ids. Here linkIdentityIds
 * is one string, so the JSON value must be a string; LinkedAccountIds reads the same key as a list
 * of strings.
 */
package com.zennetra.picamera.linkedaccounts;

import com.google.gson.annotations.SerializedName;

public class LinkedAccount
{
	@SerializedName(value = "linkIdentityIds")
	private String linkIdentityIds;

	@SerializedName(value = "accountType")
	private String accountType;

	@SerializedName(value = "accountId")
	private String accountId;

	public String getAccountId()
	{
		return accountId;
	}

	public String getAccountType()
	{
		return accountType;
	}

	public String getLinkIdentityIds()
	{
		return linkIdentityIds;
	}
	public void setAccountId(String accountId)
	{
		this.accountId = accountId;
	}
	public void setAccountType(String accountType)
	{
		this.accountType = accountType;
	}
	public void setLinkIdentityIds(String linkIdentityIds)
	{
		this.linkIdentityIds = linkIdentityIds;
	}
}
