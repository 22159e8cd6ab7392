/*
 * Starts the Capacitor bridge and inherits all activity behavior unchanged.
 */
package com.jalbelio.kebiao;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {}
