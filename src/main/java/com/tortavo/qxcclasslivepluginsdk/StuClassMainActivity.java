package com.tortavo.qxcclasslivepluginsdk;

/**
 * The student in a small class: the small-class screen as the student entry opens it (userType 0).
 */
public class StuClassMainActivity extends TeaClassMainActivity {
}
