/*
 * Declares a class with no constructor parameters, members or behavior.
 */
package com.dorvanix.vpnapp.api

class DrataZoApiClient
