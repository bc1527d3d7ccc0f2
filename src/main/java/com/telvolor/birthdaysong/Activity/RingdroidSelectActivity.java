package com.telvolor.birthdaysong.Activity;

import unnamed.BaseActivity;

public class RingdroidSelectActivity extends BaseActivity {
}
