// Stand-in for the update service's answer (not the real SDK); the app reads none of it.
package com.umeng.update;

public class UpdateResponse {
}
