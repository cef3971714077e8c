package com.telvivex.xiaozhansdk.sqillite;

/**
 * The table of the events list; nothing in the app fetches events, so it holds nothing.
 */
public class ActiveFlagTableManager {
}
