/*
 * Stand-in for the ad service's AdRequest (the ad SDK is not rebuilt here): an empty request;
 * nothing is fetched.
 */
package com.google.ads;

/**
 * None of the SDK's setters for keywords or test devices exist here.
 */
public class AdRequest {
}
