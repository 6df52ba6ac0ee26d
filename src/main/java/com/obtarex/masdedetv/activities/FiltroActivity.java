/*
 * Runs a leanback guided-step flow for choosing listing filters: FilterStep is the menu, and five
 * sub-steps each let the user pick one quality, genre, language, start year or end year. All steps
 * share static state: the option lists filled from Realm by loadFilterOptions, and the selected
 * ids and year strings, first seeded from the caller's "filtro" bundle. Sub-steps write the
 * selection when an option is clicked, and FilterStep redraws its descriptions from it. Aplicar or
 * Restablecer finishes with RESULT_OK and a new "filtro" bundle.
 */
package com.obtarex.masdedetv.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidanceStylist;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.model.ConfigFiltro;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/*
 * Lets the user pick quality, genre, language and a year range as a sequence
 * of guided steps, and returns the selection as a "filtro" bundle.
 */
public class FiltroActivity extends Activity {
    private static String genreId;
    private static String qualityId;
    private static String languageId;
    private static String fromYear;
    private static String toYear;

    /**
     * Read by loadFilterOptions to choose which option set to query. It stays false unless the
     * incoming bundle sets isSerie, and when true, type 1 options take the place of type 2.
     */
    private boolean isSeries;
    /**
     * Filled anew by loadFilterOptions each time the screen opens, so the options never repeat and
     * a film listing never shows a series listing's options. The steps store the chosen entry's
     * id, or the year string.
     */
    private static List<String> years;
    private static List<ConfigFiltro> genres;
    private static List<ConfigFiltro> languages;
    private static List<ConfigFiltro> qualities;


    private void loadFilterOptions()
    {
        ConfigFiltro all = new ConfigFiltro();
        all.setName("Todos");
        all.setId("");
        @SuppressWarnings("ConstantConditions")
        Realm realm = Realm.getDefaultInstance();

        // Only the keys are used, to drive one query per option kind; the null values are never
        // read.
        HashMap<String, RealmResults<ConfigFiltro>> configSearch = new HashMap<>();
        configSearch.put("CALIDAD", null);
        configSearch.put("LANGUAGE", null);
        configSearch.put("GENEROS", null);



        genres = new ArrayList<>();
        languages = new ArrayList<>();
        qualities = new ArrayList<>();

        // HashMap iteration order is unspecified, but each key fills only its own list, so the
        // order of the queries does not matter.
        for (String key  : configSearch.keySet())
        {
            // Matches rows of this kind whose type is 1 for series or 2 otherwise, or 3 for
            // either. The group keeps the or from swallowing the typeConfig condition.
            RealmQuery<ConfigFiltro> query = realm.where(ConfigFiltro.class).beginGroup();
            query = (isSeries)?query.equalTo("type", 1):query.equalTo("type", 2);

            query.or().equalTo("type", 3)
                    .endGroup()
                    .equalTo("typeConfig", key);
            // Languages are ordered by id, the other kinds by name.
            RealmResults <ConfigFiltro> realmResult = query.findAll().sort((key.equalsIgnoreCase("LANGUAGE")?"id" : "name"));

            List<ConfigFiltro> filtros = new ArrayList<>();
            filtros.add(all);

            // Copied out of Realm because the realm is closed below and the lists are read later
            // by the steps.
            filtros.addAll(realm.copyFromRealm(realmResult));
            if(key.equals("GENEROS")) genres.addAll(filtros);
            if(key.equals("LANGUAGE")) languages.addAll(filtros);
            if(key.equals("CALIDAD")) qualities.addAll(filtros);

        }

        configSearch.clear();

        if(realm != null && !realm.isClosed())
            realm.close();

        // One string per year from 1900 through the current year inclusive, in ascending order, so
        // index 0 is always 1900.
        years = new ArrayList<>();
        for (Integer i = 1900; i <= Calendar.getInstance().get(Calendar.YEAR); i++){
            years.add(String.valueOf(i));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs on first creation, and on a recreation after the process was killed, which took the
        // static selections and options with it: before super.onCreate, whose restored steps read
        // them. After any other recreation, the static selections still hold their earlier values.
        if (savedInstanceState == null || years == null) {

            // Seeds the static selections from the caller; if the bundle is absent they stay as
            // they were. The steps later call equals and isEmpty on them, so the caller is
            // expected to send calidad, genero, del, al and idioma.
            Bundle filtro = getIntent().getBundleExtra("filtro");
            if(filtro!=null)
            {
                qualityId = filtro.getString("calidad");
                genreId = filtro.getString("genero");
                fromYear = filtro.getString("del");
                toYear = filtro.getString("al");
                languageId = filtro.getString("idioma");
                isSeries = filtro.getBoolean("isSerie");
            }
            loadFilterOptions();
        }
        super.onCreate(savedInstanceState);
        // On a recreation the fragment manager restores the step stack itself, so FilterStep is
        // added only on first creation.
        if (savedInstanceState == null) {
            GuidedStepFragment.add(getFragmentManager(), new FilterStep());
        }


    }



    /**
     * Main menu. Action ids 0–4 open a step, 5 applies and 6 resets. These ids must match the
     * switch in onGuidedActionClicked() and updateActionLabels.
     */
    public static class FilterStep extends GuidedStepFragment {


       /**
        * Guidance is built whenever this step's view is created, including when it comes back into
        * view after a sub-step. That is why the descriptions are refreshed here from the current
        * selections.
        */
       @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_main_icon);
            List<GuidedAction> actions = getActions();
            if(actions != null && !actions.isEmpty())
                updateActionLabels(actions);
            return new GuidanceStylist.Guidance("Filtro",
                    "Seleccione los filtro que quiere aplicar", "", icon);
        }



        @Override
        public void onGuidedActionClicked(GuidedAction action) {
           // Ids 0 to 4 push the matching sub-step on top of this menu.
           switch((int) action.getId()){

               case 0:
                   GuidedStepFragment.add(getFragmentManager(),new QualityStep());
                   break;
               case 1:
                   GuidedStepFragment.add(getFragmentManager(),new GenreStep());
                   break;

               case 2:
                   GuidedStepFragment.add(getFragmentManager(),new YearFromStep());
                   break;
               case 3:
                   GuidedStepFragment.add(getFragmentManager(),new YearToStep());
                   break;
               case 4:
                   GuidedStepFragment.add(getFragmentManager(),new LanguageStep());
                   break;
               // Aplicar returns the current selections under the filtro extra.
               case 5:
                   Bundle filtro = buildFilterBundle(false);
                   Intent intent = new Intent();
                   intent.putExtra("filtro", filtro);
                   getActivity().setResult(RESULT_OK, intent);
                   // setResult must come before finish so the caller receives the bundle.
                   getActivity().finish();
                   break;
               // Restablecer returns the all-empty bundle instead; the static selections
               // themselves are not changed here.
               case 6:
                   filtro = buildFilterBundle(true);
                   intent = new Intent();
                   intent.putExtra("filtro", filtro);
                   getActivity().setResult(RESULT_OK, intent);
                   getActivity().finish();
                   getActivity().finish();
                   break;
           }

        }

       /**
        * Each id, genre for example, is turned into its option's name by scanning the list without
        * stopping. With duplicate ids the last name wins, and an id that is not found gives an
        * empty description.
        */
       @Override
       public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
           String genre = "";
           String calidad = "";
           String idioma = "";
           for (ConfigFiltro configFiltro : genres) {
               if(configFiltro.getId().equals(genreId)){
                   genre= configFiltro.getName();
               }
           }
           for (ConfigFiltro configFiltro : qualities) {
               if(configFiltro.getId().equals(qualityId)){
                   calidad = configFiltro.getName();
               }
           }
           for (ConfigFiltro configFiltro : languages) {
               if(configFiltro.getId().equals(languageId)){
                   idioma = configFiltro.getName();
               }
           }

           // An empty year shows as the end of the full range: 1900 for Del, the current year for
           // Al.
           String del = (fromYear.isEmpty()? "1900":fromYear);
           String al = (toYear.isEmpty()? String.valueOf(Calendar.getInstance().get(Calendar.YEAR)):toYear);

           // The display order differs from the ids. The click switch and updateActionLabels go by
           // id, so the order here can change without touching them.
           addAction(actions, 1, "Género", genre);
           addAction(actions, 4, "Idioma", idioma);
           addAction(actions, 0, "Calidad", calidad);
           addAction(actions, 2, "Del", del);
           addAction(actions, 3, "Al", al);
           addAction(actions, 5, "Aplicar", "Aplica las opciones seleccionadas.");
           addAction(actions, 6, "Restablecer", "Elimina los filtros previamente seleccionados.");


       }
   }

    /**
     * Lists every genre as one radio option. A click stores that genre's id in genreId, and
     * FilterStep shows its name once back in view.
     */
    public static class GenreStep extends GuidedStepFragment {

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_main_icon);
            return new GuidanceStylist.Guidance("Género",
                    "Seleccione el género por el que quiere filtrar", "", icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            // Matches the clicked option's text against the names and stops at the first match.
            // With duplicate names the first id is taken, and no match leaves genreId unchanged.
            for (ConfigFiltro configFiltro : genres) {
                if(configFiltro.getName().equals(action.toString())){
                    genreId = configFiltro.getId();
                    break;
                }
            }
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions,
                                    Bundle savedInstanceState) {
            for (ConfigFiltro g :genres )
            {
                GuidedAction.BuilderBase<GuidedAction.Builder> builder = new GuidedAction.Builder();
                builder.title(g.getName());
                // All options share check set 10, which makes them one radio group, so checking
                // one clears the others.
                builder.checkSetId(10);
                GuidedAction actionG = ((GuidedAction.Builder) builder).build();
                actionG.setChecked((genreId.equals(g.getId())));
                actions.add(actionG);
            }

        }


    }
    /**
     * Same pattern as the genre step, for languages, which come ordered by id rather than by name.
     */
    public static class LanguageStep extends GuidedStepFragment {

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_main_icon);
            return new GuidanceStylist.Guidance("Idioma",
                    "Seleccione el idioma por el que quiere filtrar", "", icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            // The first option whose name equals the clicked text decides languageId.
            for (ConfigFiltro configFiltro : languages) {
                if(configFiltro.getName().equals(action.toString())){
                    languageId = configFiltro.getId();
                    break;
                }
            }
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions,
                                    Bundle savedInstanceState) {
            for (ConfigFiltro g :languages )
            {
                GuidedAction.BuilderBase<GuidedAction.Builder> builder = new GuidedAction.Builder();
                builder.title(g.getName());
                builder.checkSetId(10);
                GuidedAction actionG = ((GuidedAction.Builder) builder).build();
                actionG.setChecked((languageId.equals(g.getId())));
                actions.add(actionG);
            }


        }


    }
    /**
     * Quality choices, built through addCheckOption in the same radio group; a click stores the
     * matching id in qualityId.
     */
    public static class QualityStep extends GuidedStepFragment {

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_main_icon);
            return new GuidanceStylist.Guidance("Calidad",
                    "Seleccione la calidad por la que quiere filtrar", "", icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            for (ConfigFiltro configFiltro : qualities) {
                if(configFiltro.getName().equals(action.toString())){
                    qualityId = configFiltro.getId();
                    break;
                }
            }
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions,
                                    Bundle savedInstanceState) {
            for (ConfigFiltro g :qualities )
            {
                addCheckOption(actions, g.getName(), qualityId.equals(g.getId()));
            }


        }

    }
    /**
     * Lists years oldest first; a click stores the year string in fromYear, independently of
     * toYear.
     */
    public static class YearFromStep extends GuidedStepFragment {

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_main_icon);
            return new GuidanceStylist.Guidance("Del",
                    "Seleccione el año desde el que quiere filtrar", "", icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            // Only a year from the list is stored here, so after a click fromYear is one of the
            // listed strings.
            for (String year : years) {
                if(year.equals(action.toString())){
                    fromYear = year;
                    break;
                }
            }
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions,
                                    Bundle savedInstanceState) {
            // With no start year chosen, 1900 is checked, matching how FilterStep displays an
            // empty fromYear.
            String selected = "1900";
            if(fromYear!=null && !fromYear.isEmpty())
                selected = fromYear;
            for (String s :years )
            {
                addCheckOption(actions,s, selected.equals(s));
            }


        }

    }

    /**
     * Lists years newest first, so the current year is at the top, and stores a click in toYear.
     */
    public static class YearToStep extends GuidedStepFragment {

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_main_icon);
            return new GuidanceStylist.Guidance("Al",
                    "Seleccione el año hasta el que quiere filtrar", "", icon);
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action)
        {
            for (String year : years) {
                if(year.equals(action.toString())){
                    toYear = year;
                    break;
                }
            }
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions,
                                    Bundle savedInstanceState) {
            // An empty toYear checks the current year, the last entry of years and so the first
            // one shown here.
            String selected = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            if(toYear!=null && !toYear.isEmpty())
                selected = toYear;

            for (int i = years.size()-1; i >=0; i-- )
            {
                addCheckOption(actions,years.get(i), selected.equals(years.get(i)));
            }


        }

    }



    /**
     * Recomputes the names and years the same way as FilterStep.onCreateActions and writes them
     * into the existing actions by id. It changes only the action objects, so the list keeps its
     * order.
     */
    public static void updateActionLabels(List<GuidedAction> actions) {

        String genre = "";
        String calidad = "";
        String idioma = "";
        for (ConfigFiltro configFiltro : genres) {
            if(configFiltro.getId().equals(genreId)){
                genre= configFiltro.getName();
            }
        }
        for (ConfigFiltro configFiltro : qualities) {
            if(configFiltro.getId().equals(qualityId)){
                calidad = configFiltro.getName();
            }
        }
        for (ConfigFiltro configFiltro : languages) {
            if(configFiltro.getId().equals(languageId)){
                idioma = configFiltro.getName();
            }
        }
        String del = (fromYear.isEmpty()? "1900":fromYear);
        String al = (toYear.isEmpty()? String.valueOf(Calendar.getInstance().get(Calendar.YEAR)):toYear);


        // Aplicar and Restablecer have ids 5 and 6, which no case handles, so they keep their
        // fixed descriptions.
        for (GuidedAction action : actions) {
            int actionId = (int) action.getId();
            switch (actionId) {
                case 0:
                    action.setDescription(calidad);
                    break;
                case 1:

                    action.setDescription(genre);
                    break;
                case 2:
                    action.setDescription(del);
                    break;
                case 3:
                    action.setDescription(al);
                    break;
                case 4:
                    action.setDescription(idioma);
                    break;
            }
        }
    }

    /**
     * The id given here is what onGuidedActionClicked() switches on.
     */
    private static void addAction(List<GuidedAction> actions, long id, String title,
                                  String description) {
        // Builds a plain, non-checkable action whose description is the line FilterStep uses to
        // show the current value.
        GuidedAction.BuilderBase<GuidedAction.Builder> builder = new GuidedAction.Builder();
        builder.id(id);
        builder.title(title);
        builder.description(description);
        actions.add(((GuidedAction.Builder) builder).build());
    }


    /**
     * Builds a checkable option whose title is the value that the step's onGuidedActionClicked()
     * matches against.
     */
    private static void addCheckOption(List<GuidedAction> actions, String title, boolean isChecked) {
        GuidedAction.BuilderBase<GuidedAction.Builder> builder = new GuidedAction.Builder();
        builder.title(title);
        // Every check option shares set 10, the same radio group used by the genre and language
        // steps, so each step shows one checked option.
        builder.checkSetId(10);
        GuidedAction action = ((GuidedAction.Builder) builder).build();
        action.setChecked(isChecked);
        actions.add(action);
    }

    /**
     * On reset, empty strings go under tipo, genero, idioma, calidad, del, al and orden, so no filter
     * the listing reads back is left null. Otherwise the current ids and year strings are sent, and
     * any of them may be null if never set.
     */
    private static Bundle buildFilterBundle(boolean reset) {

        Bundle result = new Bundle();
        if (reset) {
            result.putString("tipo", "");
            result.putString("genero", "");
            result.putString("idioma", "");
            result.putString("calidad", "");
            result.putString("del", "");
            result.putString("al", "");
            result.putString("orden", "");
        } else {
            // Only these five keys are written, each holding the current static value. tipo and
            // orden are not written on this path, so the receiver finds them absent rather than
            // empty.
            result.putString("genero", genreId);
            result.putString("idioma", languageId);
            result.putString("calidad", qualityId);
            result.putString("del", fromYear);
            result.putString("al", toYear);
        }

        return result;
    }
}
