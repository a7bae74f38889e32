// Stand-in for React Native's com.facebook.react.uimanager.ViewManager: this host renders no JS views,
// so a view manager is only a type a ReactPackage can list.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
