package com.zenrafen;

import android.support.v4.app.Fragment;

/**
 * The type the side menu checks before opening the help-centre page in WebViewActivity; the page
 * itself is web content, so nothing shows this fragment.
 */
public class Fragment_Support extends Fragment {
}
