package com.telvivex.xiaozhansdk.sqillite;

/**
 * Keeps the list of events; nothing fills it yet.
 */
public class ActiveFlagTableManager {
}
