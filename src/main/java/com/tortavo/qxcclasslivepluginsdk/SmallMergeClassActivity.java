package com.tortavo.qxcclasslivepluginsdk;

/**
 * The merged class: the small-class screen, as the teacher or a student by the entry's userType.
 */
public class SmallMergeClassActivity extends TeaClassMainActivity {
}
