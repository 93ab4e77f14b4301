/*
 * Pro list screen. It handles the refresh, add and home actions, builds the drawer entries and
 * reacts to barcode scans. Each drawer entry navigates through a fresh NavigationManagerPro and
 * then toggles the drawer closed. A one-shot "REFRESH_ON_LOAD" flag in Utils triggers loadObjetos
 * when the menu is created and is then cleared. A scanned 13-character code is looked up through
 * the correios service: a known object is added to the shared list, and an unknown code opens the
 * add screen.
 */
package br.com.dranotia.android.rastreiocorreios;

import android.content.Intent;
import android.view.View;

import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.navigation.NavigationManagerPro;
import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.util.LinkedList;
import java.util.List;

public class ViewListarObjetoActivity extends AbstractViewListarObjetoActivity {

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The menu ids come from the R class of the pro package, written out in full.
        if (br.com.dranotia.android.rastreiocorreios.pro.R.id.menu_refresh == item.getItemId()) {
            loadObjetos(item);
        } else if (br.com.dranotia.android.rastreiocorreios.pro.R.id.menu_add == item.getItemId()) {
            // Passing null opens the add screen with an empty form, unlike the scan path, which
            // passes an Objeto holding the scanned code.
            getNavigationManager().goIncluirObjeto(null);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else if (android.R.id.home == item.getItemId()) {
            toggleDrawer();
        }

        // Returns true for every item, including ids not matched above, so no item reaches the
        // superclass handler.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(br.com.dranotia.android.rastreiocorreios.pro.R.menu.activity_view_listar_objeto, menu);

        // Change actionbar background
        setMenuBackground();

        // Dispara o refresh
        Boolean refresh = (Boolean) Utils.get("REFRESH_ON_LOAD");
        // The null check covers the case where the flag was never set. Resetting it to false right
        // after the load means a later menu re-creation does not reload again.
        if (refresh != null && refresh.equals(Boolean.TRUE)) {
            loadObjetos(menu.findItem(br.com.dranotia.android.rastreiocorreios.pro.R.id.menu_refresh));
            Utils.put("REFRESH_ON_LOAD", false);
        }

        return true;
    }

    @Override
    protected List<MenuItemWrapper> getMenuItemList() {
        List<MenuItemWrapper> menuList = new LinkedList<MenuItemWrapper>();

        MenuItemWrapper itemCalculoEnvio = new MenuItemWrapper();
        itemCalculoEnvio.setImageResource(R.drawable.ic_caminhao_light);
        itemCalculoEnvio.setTitle("Cálculo de Envio");

        itemCalculoEnvio.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                getNavigationManager().goCalculoFrete();
                toggleDrawer();
            }
        });

        menuList.add(itemCalculoEnvio);

        MenuItemWrapper itemBuscaCEP = new MenuItemWrapper();
        itemBuscaCEP.setImageResource(android.R.drawable.ic_menu_search);
        itemBuscaCEP.setTitle("Busca CEP");

        itemBuscaCEP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                getNavigationManager().goBuscaCEP();
                toggleDrawer();
            }
        });

        menuList.add(itemBuscaCEP);

        MenuItemWrapper itemImportMuambator = new MenuItemWrapper();
        itemImportMuambator.setImageResource(R.drawable.ic_import_light);
        itemImportMuambator.setTitle("Importar Muambator");

        itemImportMuambator.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                getNavigationManager().goImportarMuambator();
                toggleDrawer();
            }
        });

        menuList.add(itemImportMuambator);

        MenuItemWrapper itemBackup = new MenuItemWrapper();
        itemBackup.setImageResource(R.drawable.ic_android_content_import_export_light);
        itemBackup.setTitle("Backup/Restaurar");

        itemBackup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Unlike the other entries, goBackup gets this activity as an argument.
                getNavigationManager().goBackup(ViewListarObjetoActivity.this);
                toggleDrawer();
            }
        });

        menuList.add(itemBackup);

        MenuItemWrapper itemConfig = new MenuItemWrapper();
        itemConfig.setImageResource(R.drawable.ic_android_action_settings_light);
        itemConfig.setTitle("Configurações");

        itemConfig.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                getNavigationManager().goSettings();
                toggleDrawer();
            }
        });
        // The settings entry follows the same pattern: navigate, then toggle the drawer closed.
        menuList.add(itemConfig);

        MenuItemWrapper itemScan = new MenuItemWrapper();
        itemScan.setImageResource(R.drawable.ic_barcode_light);
        itemScan.setTitle("Código de Barras");

        itemScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // This starts the same scan as the one on the add screen; the result comes back
                // through onActivityResult below.
                getNavigationManager().goScanBarcode();
                toggleDrawer();
            }
        });

        menuList.add(itemScan);

        MenuItemWrapper itemAbout = new MenuItemWrapper();
        itemAbout.setImageResource(R.drawable.android_ic_action_about_light);
        itemAbout.setTitle("Sobre");

        itemAbout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                getNavigationManager().goAbout();
                toggleDrawer();
            }
        });

        menuList.add(itemAbout);

        return menuList;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The superclass handles the result first; the scan handling below runs for every result
        // as well.
        super.onActivityResult(requestCode, resultCode, intent);

        // Retorno da leitura do código de barras
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null && scanResult.getContents() != null) {
            String codigoRastreio = scanResult.getContents();
            // The format name is read and its value is discarded.
            scanResult.getFormatName();

            // Only codes of exactly 13 characters are looked up; a 12-character scan just shows
            // "Código inválido".
            if (codigoRastreio.length() == 13) {
                try {
                    // Carrega o objeto
                    Objeto obj = getCorreiosService().recuperarObjeto(codigoRastreio);

                    // A known object is appended to the shared "LISTA_OBJETOS" list; after the
                    // process was killed there is none yet, and loadSaved brings the object back
                    // from the database. Otherwise the add screen opens with the scanned code
                    // prefilled.
                    if (obj != null && obj.getCodigoRastreio() != null) {
                        // The unchecked cast expects a List<Objeto> under "LISTA_OBJETOS"; when
                        // nothing is stored there the found object is not added anywhere.
                        List<Objeto> listaObjetos = (List<Objeto>) Utils.get("LISTA_OBJETOS");
                        if (listaObjetos != null) {
                            listaObjetos.add(obj);
                        }
                    } else {
                        // Vai para a tela de Incluir novo objeto
                        Objeto obj2 = new Objeto();
                        obj2.setCodigoRastreio(codigoRastreio);
                        getNavigationManager().goIncluirObjeto(obj2);
                    }
                } catch (ServiceException e) {
                    // A lookup failure is only reported; the user sees no message and no screen
                    // opens.
                    Utils.sendErrorReport(e);
                }
            } else {
                Utils.showMessage("Código inválido");
            }
        }
    }

    public String[] getNavigationOptions() {
        // Returns the three filter titles in this fixed order: all, delivered, pending.
        return new String[]{getString(R.string.title_todas),
                getString(R.string.title_entregues), getString(R.string.title_pendentes)};
    }

    @Override
    protected NavigationManagerPro getNavigationManager() {
        // A new manager is created on every call, as on the add screen.
        return new NavigationManagerPro(this);
    }
}
