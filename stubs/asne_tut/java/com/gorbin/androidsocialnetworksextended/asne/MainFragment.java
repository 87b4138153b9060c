package asne_tut.java.com.gorbin.androidsocialnetworksextended.asne;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Stand-in for the social-sharing sample fragment (ASNE), which no registry serves: social sign-in
 * isn't rebuilt here. It keeps the post it is given and the share list it would fill.
 */
public class MainFragment extends Fragment {
    public final String post;
    public final View shareList;

    public MainFragment(String post, View shareList) {
        this.post = post;
        this.shareList = shareList;
    }
}
