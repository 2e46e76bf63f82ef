// Stand-in for Umeng's update-check answer (passed on only, never read).
package com.umeng.update;

public class UpdateResponse {
}
