// Stand-in for the maker's privacy center screen (Ivory): a short text with the current consent answers and a Close button.
package com.torverel.ivorysdk.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment, so it shows when added without a container; closing it removes the fragment.
 */
public class PrivacyCenterFragment extends DialogFragment {
    public PrivacyCenterFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder("There is no consent form in this build. Your current choices:");
        for (Ivory_Java.ConsentCategory category : Ivory_Java.ConsentCategory.values()) {
            boolean given = Ivory_Java.Instance.Consents.GetUserConsentStatus(category) == Ivory_Java.ConsentStatus.ConsentGiven;
            text.append('\n').append(category.name()).append(": ").append(given ? "allowed" : "not allowed");
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(Ivory_Java.ConsentHelper.GetPrivacyCenterText())
                .setMessage(text)
                .setPositiveButton("Close", (dialog, which) -> dismiss())
                .create();
    }
}
