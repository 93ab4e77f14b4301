/*
 * Imports tracked objects from a remote account through MuambatorServiceDefault. onCreate prefills
 * the user name and, when the remember flag is stored, the decrypted password from the default
 * shared preferences. The import menu action reads the fields on the UI thread, runs
 * pesquisarObjetos in an AsyncTask and, on success, writes the credentials back and returns to
 * ViewListarObjetoActivity. The keys "pref_user_muambator", "pref_lembrar_password_muambator" and
 * "pref_password_muambator" are read in onCreate and written in onPostExecute, so a renamed key
 * has to change in both places.
 */
package br.com.dranotia.android.rastreiocorreios;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.pro.R;
import br.com.dranotia.android.rastreiocorreios.service.impl.MuambatorServiceDefault;
import br.com.dranotia.android.rastreiocorreios.util.Utils;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class ViewImportarMuambatorActivity extends SherlockActivity {

    /**
     * The application context inflater builds the spinning loading image that onPreExecute places
     * in the menu item.
     */
    private LayoutInflater getInflater() {
        return (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_importar_muambator);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // URS/PASS
        EditText editUsuario = (EditText) findViewById(R.id.editUsuario);
        editUsuario.setText(sharedPref.getString("pref_user_muambator", ""));

        // Lembrar Senha
        boolean lembrarSenha = sharedPref.getBoolean("pref_lembrar_password_muambator", false);
        CheckBox checkLembrarSenha = (CheckBox) findViewById(R.id.checkLembrarSenha);
        checkLembrarSenha.setChecked(lembrarSenha);

        // The password field is filled only when the flag is stored as true; the stored text goes
        // through Utils.decryptPassword, the counterpart of the Utils.encryptPassword used when
        // saving.
        if (lembrarSenha) {
            EditText editSenha = (EditText) findViewById(R.id.editSenha);
            String senha = sharedPref.getString("pref_password_muambator", "");
            editSenha.setText(Utils.decryptPassword(senha));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = false;

        if (android.R.id.home == item.getItemId()) {
            retorno = returnParent();
        } else if (R.id.menu_import == item.getItemId()) {
            importarMuambator(item);
            // Returns right away because the import runs asynchronously; the screen stays open
            // until onPostExecute leaves it on success.
            return true;
        } else {
            retorno = super.onOptionsItemSelected(item);
        }

        return retorno;
    }

    private void importarMuambator(final MenuItem item) {
        final EditText editUsuario = (EditText) findViewById(R.id.editUsuario);
        final EditText editSenha = (EditText) findViewById(R.id.editSenha);
        CheckBox checkLembrarSenha = (CheckBox) findViewById(R.id.checkLembrarSenha);

        // These values are read on the UI thread before the task starts, so doInBackground never
        // touches views; edits made during the import do not change what is sent or saved.
        final String usuario = editUsuario.getText().toString();
        final String senha = editSenha.getText().toString();
        final boolean lembrarSenha = checkLembrarSenha.isChecked();

        new AsyncTask<String, Void, String>() {
            protected void onPreExecute() {
                ImageView iv = (ImageView) getInflater().inflate(R.layout.loading_image, null);

                Animation rotation = AnimationUtils.loadAnimation(ViewImportarMuambatorActivity.this,
                        R.anim.rotate_clockwise_360);
                // The rotation repeats until onPostExecute clears it, and disabling the item
                // blocks a second import while one is running.
                rotation.setRepeatCount(Animation.INFINITE);
                iv.startAnimation(rotation);
                item.setActionView(iv);
                item.setEnabled(false);
            }

            protected String doInBackground(String... string) {
                // "SUCCESS" marks a run with no ServiceException; any other string is the
                // exception's localized message. A null message also counts as failure and is
                // passed to showMessage as it is.
                String ret = "SUCCESS";

                try {
                    new MuambatorServiceDefault(getApplicationContext()).pesquisarObjetos(usuario, senha,
                            null);
                } catch (ServiceException e) {
                    // Only ServiceException is caught here; it is reported and turned into the
                    // text shown to the user.
                    Utils.sendErrorReport(e);
                    ret = e.getLocalizedMessage();
                }

                return ret;
            }

            protected void onPostExecute(String result) {
                // The action view is the ImageView set in onPreExecute; its animation is cleared
                // before the view is detached and the item is enabled again.
                item.getActionView().clearAnimation();
                item.setActionView(null);
                item.setEnabled(true);

                // Preferences are written only after a successful import, so a failed login leaves
                // the stored credentials as they were.
                if (!"SUCCESS".equals(result)) {
                    Utils.showMessage(result);
                } else {
                    Utils.showMessage("Objetos importados com sucesso!");

                    // Atualiza o usuario no shared preferences
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ViewImportarMuambatorActivity.this);
                    SharedPreferences.Editor editor = sharedPref.edit();

                    editor.putString("pref_user_muambator", usuario);
                    if (lembrarSenha) {
                        editor.putBoolean("pref_lembrar_password_muambator", lembrarSenha);
                        editor.putString("pref_password_muambator", Utils.encryptPassword(senha));
                    } else {
                        // Unchecking the box removes both keys, so the next onCreate shows an
                        // empty password and an unchecked box, because getBoolean defaults to
                        // false.
                        editor.remove("pref_password_muambator");
                        editor.remove("pref_lembrar_password_muambator");
                    }
                    // commit writes synchronously, so the preferences are saved before
                    // returnParent finishes this activity.
                    editor.commit();

                    returnParent();
                }
            }
        }.execute();
    }

    /**
     * CLEAR_TOP brings an existing list screen to the front and drops the screens above it. finish
     * then removes this one, with a slide transition.
     */
    private boolean returnParent() {
        Intent parentActivityIntent = new Intent(this, ViewListarObjetoActivity.class);
        parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(parentActivityIntent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        finish();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getSupportMenuInflater();
        // The inflated menu supplies the menu_import action handled in onOptionsItemSelected.
        menuInflater.inflate(R.menu.activity_view_importar_muambator, menu);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }
}
