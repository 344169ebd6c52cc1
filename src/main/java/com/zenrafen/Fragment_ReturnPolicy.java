package com.zenrafen;

import android.support.v4.app.Fragment;

/**
 * The return-policy entry of the side menu. The menu opens the policy page in WebViewActivity,
 * so this type only marks that entry as the one shown.
 */
public class Fragment_ReturnPolicy extends Fragment {
}
