package com.tordalix.sincroguia.model.configuration;

/**
 * A row of R.array.myaccount_options, with the same fields as a Configuration row.
 */
public class MyAccount extends Configuration {

}
