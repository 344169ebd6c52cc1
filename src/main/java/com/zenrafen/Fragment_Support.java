package com.zenrafen;

import com.SupportFragment;

/**
 * The support screen under the name MainScreen's menu knows it by: the mail form of
 * com.SupportFragment (its views are bound through SupportFragment_ViewBinding).
 */
public class Fragment_Support extends SupportFragment {
}
