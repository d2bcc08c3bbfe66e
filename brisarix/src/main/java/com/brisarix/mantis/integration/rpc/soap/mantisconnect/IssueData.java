/*
 * Carries the issue id that MantisUtility sets from Mantis's reply, as a BigInteger.
 */
package com.brisarix.mantis.integration.rpc.soap.mantisconnect;

import java.math.BigInteger;

/**
 * The MantisConnect issue record; id stays null until Mantis has created the issue.
 */
public class IssueData {
	private BigInteger id;

	public BigInteger getId() {
		return id;
	}

	public void setId(BigInteger id) {
		this.id = id;
	}
}
