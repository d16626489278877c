/*
 * Gson model of a linked account whose linkIdentityIds arrive as a JSON array of strings, with the
 * account id and type beside it. A missing array leaves the list null rather than empty, so check
 * before iterating.
 */
package com.zennetra.picamera.linkedaccounts;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LinkedAccountIds
{
	@SerializedName(value = "linkIdentityIds")
	private List<String> linkIdentityIds;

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

	public List<String> getLinkIdentityIds()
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
	public void setLinkIdentityIds(List<String> linkIdentityIds)
	{
		this.linkIdentityIds = linkIdentityIds;
	}
}
