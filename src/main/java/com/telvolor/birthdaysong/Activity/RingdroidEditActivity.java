package com.telvolor.birthdaysong.Activity;

import unnamed.BaseActivity;

public class RingdroidEditActivity extends BaseActivity {
}
