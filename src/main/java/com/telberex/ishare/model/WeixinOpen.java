/*
 * Declares an empty public class in the model package, with no members.
 */
package com.telberex.ishare.model;

public class WeixinOpen {
}
