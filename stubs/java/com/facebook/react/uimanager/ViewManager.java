package com.facebook.react.uimanager;

/**
 * Stand-in for React Native's ViewManager: only named by packages' createViewManagers lists.
 */
public abstract class ViewManager {
}
