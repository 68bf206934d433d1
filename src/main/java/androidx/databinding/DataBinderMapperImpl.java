package androidx.databinding;

import android.view.View;

import com.ralmedex.co.ke.sendyy.R;
import com.ralmedex.co.ke.sendyy.binding.ActivityChangeLanguageBindingImpl;
import com.ralmedex.co.ke.sendyy.binding.EditProfileBindingImpl;
import com.ralmedex.co.ke.sendyy.binding.FragmentOrderDetailsBindingImpl;
import com.ralmedex.co.ke.sendyy.binding.ProfileBindingImpl;

/**
 * AGP's data-binding compiler normally generates this class; DataBindingUtil instantiates it in its
 * static initialiser. It registers the app's hand-written binding classes, each under the layout it
 * binds (the class names differ from the layout names).
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new AppBinderMapper());
    }

    static class AppBinderMapper extends DataBinderMapper {
        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
            if (layoutId == R.layout.edit_profile) {
                return new EditProfileBindingImpl(component, view);
            } else if (layoutId == R.layout.profile) {
                return new ProfileBindingImpl(component, view);
            } else if (layoutId == R.layout.activity_change_language) {
                return new ActivityChangeLanguageBindingImpl(component, view);
            } else if (layoutId == R.layout.fragment_order_details) {
                return new FragmentOrderDetailsBindingImpl(component, view);
            }
            return null;
        }

        @Override
        public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
            // None of these layouts has a <merge> root
            return null;
        }

        @Override
        public int getLayoutId(String tag) {
            if ("layout/edit_profile_0".equals(tag)) {
                return R.layout.edit_profile;
            } else if ("layout/profile_0".equals(tag)) {
                return R.layout.profile;
            } else if ("layout/activity_change_language_0".equals(tag)) {
                return R.layout.activity_change_language;
            } else if ("layout/fragment_order_details_0".equals(tag)) {
                return R.layout.fragment_order_details;
            }
            return 0;
        }

        @Override
        public String convertBrIdToString(int localId) {
            // The variable ids the binding classes notify with
            switch (localId) {
                case 0:
                    return "_all";
                case 1:
                    return "displayText";
                case 2:
                    return "user";
                default:
                    return null;
            }
        }
    }
}
