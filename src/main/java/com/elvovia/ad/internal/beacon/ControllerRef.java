package com.elvovia.ad.internal.beacon;

// the controller that the beacons report to; AdController implements it
public interface ControllerRef {
}
