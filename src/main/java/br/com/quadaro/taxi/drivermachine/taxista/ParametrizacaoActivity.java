/*
 * Driver settings screen built from the pref_general XML. onPostCreate loads the preferences,
 * fills the route-app list from the navigation apps installed, and registers this activity for
 * shared preference changes. When the floating alert or floating widget box is switched on without
 * overlay permission, onSharedPreferenceChanged sets requestingOverlayPermission and sends the
 * user to grant it. When the screen resumes, a check 500 ms later warns and unchecks both boxes if
 * permission is still missing, then clears the flag. onResume also refreshes summaries with
 * dynamic strings and removes the floating alert option when the panic button is disabled.
 */
package br.com.quadaro.taxi.drivermachine.taxista;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import br.com.quadaro.taxi.drivermachine.ControllerActivity;
import br.com.quadaro.taxi.drivermachine.FloatingWidgetService;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.shared.ConfiguracaoTaxistaSetupObj;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.util.LinkedList;

public class ParametrizacaoActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Set when the user is sent to grant overlay permission and cleared by the delayed check in
     * onResume, so that check acts only on the first resume after a request.
     */
    private boolean requestingOverlayPermission = false;
    /**
     * Created in onPostCreate, which the lifecycle runs before onResume, so it is ready when
     * onResume posts to it.
     */
    private Handler handler;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Must run before any findPreference call, which would otherwise find nothing.
        addPreferencesFromResource(R.xml.pref_general);

        handler = new Handler();

        ListPreference listPreference = (ListPreference) findPreference("pref_default_map_route");
        setListPreferenceData(listPreference);

        // The new value is parsed as an integer. Values 0, 1 and 2 set a matching summary and
        // accept the change; any other number returns false, which rejects the change so it is not
        // saved.
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                switch(Integer.parseInt(((CharSequence)newValue).toString())){
                    case 0:
                        listPreference.setSummary("Nenhum");
                        return true;
                    case 1:
                        listPreference.setSummary("Waze");
                        return true;
                    case 2:
                        listPreference.setSummary("Google maps");
                        return true;
                    default:
                        return false;
                }
            }
        });

        // From here on, every change in this preference file reaches onSharedPreferenceChanged,
        // including ones made by this class itself.
        getPreferenceManager().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);

    }

    /**
     * Summaries are reset on each resume from dynamic strings, so they follow any text change made
     * while the screen was away.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onResume(){
        super.onResume();

        PreferenceCategory mCategoryKeyRide =
                (PreferenceCategory) findPreference("categoryKeyRide");
        mCategoryKeyRide.setTitle(Util.getDynamicString(this, R.string.alertaCorrida));

        CheckBoxPreference mMaxVolumeCheckBoxPref =
                (CheckBoxPreference) findPreference("pref_max_volume");
        mMaxVolumeCheckBoxPref.setSummary(Util.getDynamicString(this, R.string.pref_description_max_volume));

        CheckBoxPreference mAlternateSoundCheckBoxPref =
                (CheckBoxPreference) findPreference("pref_alternate_sound");
        mAlternateSoundCheckBoxPref.setSummary(Util.getDynamicString(this, R.string.pref_description_alternate_sound));

        CheckBoxPreference mFreqSoundCheckBoxPref =
                (CheckBoxPreference) findPreference("pref_freq_sound");
        mFreqSoundCheckBoxPref.setSummary(Util.getDynamicString(this, R.string.pref_description_freq_sound));

        CheckBoxPreference mAlertaPendenciasCheckBoxPref =
                (CheckBoxPreference) findPreference("pref_alerta_pendencias");
        mAlertaPendenciasCheckBoxPref.setSummary(Util.getDynamicString(this, R.string.pref_description_alerta_pendencias));

        final CheckBoxPreference mFloatingAlertCheckBoxPref =
                (CheckBoxPreference) findPreference("pref_floating_alert");

        PreferenceCategory mCategoryKey =
                (PreferenceCategory) findPreference("categoryKey");

        final ConfiguracaoTaxistaSetupObj conf = ConfiguracaoTaxistaSetupObj.carregar(this);

        // When the driver configuration has the panic button off, the floating alert checkbox is
        // removed; the null checks cover a preference missing from the XML.
        if(!conf.getExibe_botao_panico() && mCategoryKey!=null && mFloatingAlertCheckBoxPref!=null)
            mCategoryKey.removePreference(mFloatingAlertCheckBoxPref);

        //Verifica se o usuário deu a permissão para sobreposição do botão de pânico (se ele estiver disponível para o app)
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after resume and does nothing unless a permission request is
                // pending. If permission is still missing, it warns and unchecks both overlay
                // options; unchecking the floating alert sends it through the off branch of
                // onSharedPreferenceChanged, which stops the alert widget.
                if(requestingOverlayPermission){

                    if(!ManagerUtil.hasSystemOverlayPermission(ParametrizacaoActivity.this)){
                        Util.showMessageAviso(ParametrizacaoActivity.this, "Configuração não habilitada devido a falta de permissão para a sobreposição");

                        if(conf.getExibe_botao_panico() && mFloatingAlertCheckBoxPref!=null)
                            mFloatingAlertCheckBoxPref.setChecked(false);

                        CheckBoxPreference mFloatingWidgetCheckBoxPref = (CheckBoxPreference) findPreference("pref_floating_widget");
                        mFloatingWidgetCheckBoxPref.setChecked(false);
                    }

                    // Cleared whether permission was granted or not, so each request is checked
                    // only once.
                    requestingOverlayPermission = false;
                }
            }
        },500);
    }

    /**
     * Builds the route-app list in a fixed order: Google Maps if installed, Waze if installed,
     * then always Nenhum. defaultTrick starts at 1 for Nenhum and grows by one per installed app,
     * so with both apps it is 3 and the list is Google Maps, Waze, Nenhum.
     */
    @SuppressWarnings("deprecation")
    protected void setListPreferenceData(ListPreference lp)
    {
        LinkedList<String> entries = new LinkedList<String>();
        LinkedList<String> entriesValues = new LinkedList<String>();
        int defaultTrick = 1;

        Util.isMapsInstalled(this);

        Util.isWazeInstalled(this);

        if(Util.isMapsInstalled(this)){
            entries.add("Google Maps");
            entriesValues.add(Util.MAPS_FOUND);
            defaultTrick++;
        }

        if(Util.isWazeInstalled(this)){
            entries.add("Waze");
            entriesValues.add(Util.WAZE_FOUND);
            defaultTrick++;
        }
        entries.add("Nenhum");
        entriesValues.add(Util.NENHUM_APP_ROTA);


        // The arrays are sized to exactly the list length, so toArray fills these arrays instead
        // of allocating new ones.
        CharSequence[] entries_charSequence = new CharSequence[defaultTrick];
        CharSequence[] entriesValues_charSequence = new CharSequence[defaultTrick];
        entries.toArray(entries_charSequence);
        entriesValues.toArray(entriesValues_charSequence);

        lp.setEntries(entries_charSequence);
        lp.setEntryValues(entriesValues_charSequence);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // When nothing is stored, the first entry is assumed: Maps if installed, else Waze, else
        // Nenhum.
        String passedRoute = prefs.getString("pref_default_map_route", entriesValues.getFirst().toString());

        /*
         * Se:
         * 1. A variável com o aplicativo de rota já começa com configuração escolhida
         * 2. O aplicativo de rota estiver instalado no aparelho
         * Então será dado valor default para a escolha do aplicativo de rota, default dynamicamente
         * diferentemente da listagem estática utilizada no XML
         */
        if(Util.MAPS_FOUND.equals(passedRoute)){
            // A stored Maps choice is kept only while Maps is still installed; setting
            // defaultTrick to 0 records that the summary was set.
            if(Util.isMapsInstalled(this)){
                lp.setDefaultValue(Util.MAPS_FOUND);
                lp.setSummary("Google Maps");
                defaultTrick = 0;
            }
        }
        else if(Util.WAZE_FOUND.equals(passedRoute)){
            if(Util.isWazeInstalled(this)){
                lp.setDefaultValue(Util.WAZE_FOUND);
                lp.setSummary("Waze");
                defaultTrick = 0;
            }
        }
        else{
            //Sem aplicativo de rota escolhido, atribui como default o de maior prioridade dentre todos
            lp.setDefaultValue(entriesValues.getFirst());
            // Any stored value other than the two apps ends here, and the summary shows Nenhum.
            lp.setSummary("Nenhum");
            defaultTrick = 0;
        }

        /*
         * Gambiarra para forçar uma trocar a descrição do summary do list preference
         * no caso de algum método chamado neste método não tiver atualizado devidamente
         * o label do componente
         */
        if(defaultTrick!=0){
            // defaultTrick is still non-zero only when the stored app is no longer installed. For
            // example, a stored Waze choice after Waze is removed is overwritten with
            // NENHUM_APP_ROTA and the summary reset to Nenhum.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("pref_default_map_route", Util.NENHUM_APP_ROTA);
            lp.setDefaultValue(entriesValues.getLast());
            lp.setSummary("Nenhum");
            editor.commit();
        }

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if("pref_floating_alert".equals(key)){
            // Reads the saved value of the changed box. Turning the alert on without overlay
            // permission starts a permission request that the delayed check in onResume later
            // verifies.
            if(sharedPreferences.getBoolean(key, true)){
                if(!ManagerUtil.hasSystemOverlayPermission(this)){
                    //Solicita que o usuário libere a permissão para a sobreposição
                    requestingOverlayPermission = true;
                    ManagerUtil.checkSystemOverlayPermission(this, "Na tela a seguir, habilite a opção \"Permitir sobreposição a outros apps\" para habilitar o ícone flutuante fora do aplicativo", null);
                }
            }
            else{
                //Finaliza o botão de pânico
                FloatingWidgetService.FloatingWidget widget = FloatingWidgetService.getInstanceFromId(ControllerActivity.FLOATING_ALERT_WIDGET_ID);
                // Turning the alert off stops its widget only if one is currently running.
                if(widget!=null)
                    widget.doStop();
            }
        }else if("pref_floating_widget".equals(key)){
            // For the floating widget, only switching it on is handled; switching it off does
            // nothing here.
            if(sharedPreferences.getBoolean(key, true) && !ManagerUtil.hasSystemOverlayPermission(this)){
                //Solicita que o usuário libere a permissão para a sobreposição
                requestingOverlayPermission = true;
                ManagerUtil.checkSystemOverlayPermission(this, "Na tela a seguir, habilite a opção \"Permitir sobreposição a outros apps\" para habilitar o botão de pânico", null);
            }
        }
    }
}
