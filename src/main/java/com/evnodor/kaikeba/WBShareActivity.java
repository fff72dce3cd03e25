/*
 * Takes all its behaviour from WBShareCallBackActivity and adds nothing.
 */
package com.evnodor.kaikeba;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {

}
