// Stand-in for the in-app billing helper's IabException: a failed billing query.
package com.tordalix.sincroguia.purchase;

public class IabException extends Exception {
}
