package com.obbemex.cloud.iabstract;

/**
 * What every cloud shares: the name of the remote file that holds the database as JSON.
 */
public abstract class AbstractCloudEngine {

	public static final String MY_DATABASE = "passwordwallet.json";

}
