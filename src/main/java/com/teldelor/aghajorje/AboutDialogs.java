package com.teldelor.aghajorje;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

final class AboutDialogs {

    static AlertDialog createAboutDialog(final Context context) {
        final String title = context.getString(R.string.about_dialog_title, context.getString(R.string.app_name));

        // The same themed wrapper inflates the content and builds the dialog, so both use the
        // AboutDialog style rather than the caller's theme.
        final ContextThemeWrapper aboutStyle = new ContextThemeWrapper(context, R.style.AboutDialog);
        final View content = View.inflate(aboutStyle, R.layout.about_dialog, null);

        TextView tv = (TextView) content.findViewById(R.id.app_version);
        if (tv != null) {
            // The version goes into a format resource that is parsed as HTML, so markup in the
            // resource is rendered; a failed lookup passes an empty version.
            tv.setText(Html.fromHtml(context.getString(R.string.about_dialog_app_version, getAppVersion(context))));
        }

        tv = (TextView) content.findViewById(R.id.app_developer);
        if (tv != null) {
            tv.setText(Html.fromHtml(context.getString(R.string.about_dialog_developed_by, "<b>Example Apps</b>")));
            // Visibility is forced on, so the developer line shows even if the layout hides it by
            // default.
            tv.setVisibility(View.VISIBLE);
        }

        tv = (TextView) content.findViewById(R.id.build_version);
        if (tv != null) {
            tv.setText(context.getString(R.string.about_dialog_build_version, "4.6.1/334"));
        }

        tv = (TextView) content.findViewById(R.id.copyright);
        if (tv != null) {
            tv.setText(context.getString(R.string.about_dialog_copyright, "2016"));
        }

        View av = content.findViewById(R.id.about_separator);
        if (av != null) {
            av.setVisibility(View.VISIBLE);
        }

        // These views are hidden no matter how the layout sets their visibility.
        av = content.findViewById(R.id.about_andromo);
        if (av != null) {
            av.setVisibility(View.GONE);
        }

        av = content.findViewById(R.id.andromo_logo);
        if (av != null) {
            av.setVisibility(View.GONE);
        }

        av = content.findViewById(R.id.andromo_banner);
        if (av != null) {
            av.setVisibility(View.GONE);
        }

        tv = (TextView) content.findViewById(R.id.custom_text);
        if (tv != null) {
            tv.setVisibility(View.GONE);
        }

        Analytics.getInstance();
        av = content.findViewById(R.id.analytics_notice);
        if (av != null) {
            av.setVisibility(View.GONE);
        }

        // Build and return the dialog
        return new AlertDialog.Builder(aboutStyle).setTitle(title).setView(content).setPositiveButton(android.R.string.ok, null).setIcon(R.drawable.ic_launcher_icon).create();
    }

    /**
     * Returns the installed versionName, or an empty string when the package lookup fails, so the
     * dialog still builds.
     */
    private static String getAppVersion(final Context context) {
        String version = "";

        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            version = pi.versionName;
        }
        catch (PackageManager.NameNotFoundException e) {
        }

        return version;
    }

}
