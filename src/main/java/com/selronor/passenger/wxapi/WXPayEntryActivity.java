/*
 * Declares an activity that inherits all of its behavior from EntryActivity and adds nothing.
 */
package com.selronor.passenger.wxapi;

public class WXPayEntryActivity extends EntryActivity {
    
}
