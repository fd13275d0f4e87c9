// Stands in for the Netease NIM SDK (status bar settings; nothing is shown in-process).
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
}
