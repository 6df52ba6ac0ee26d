package com.obtarex.masdedetv.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.j;
import androidx.leanback.widget.a0;
import androidx.leanback.widget.z;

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
    private static final String TAG = FiltroActivity.class.getSimpleName();
    /**
     * Selections are static so the static step fragments can read and write them. They live as
     * long as the process, across activity instances.
     */
    private static String genreId;
    private static String qualityId;
    private static String languageId;
    private static String fromYear;
    private static String toYear;

    /**
     * Chooses type 1 rather than type 2 in the option queries.
     */
    private boolean isSeries;
    /**
     * Filled by loadFilterOptions. The steps store the chosen entry's id, or the year string.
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

        // Only the keys are used, as the list of config kinds. Each key fills its own list, so
        // HashMap iteration order does not matter.
        HashMap<String, RealmResults<ConfigFiltro>> configSearch = new HashMap<>();
        configSearch.put("CALIDAD", null);
        configSearch.put("LANGUAGE", null);
        configSearch.put("GENEROS", null);



        if(genres==null) genres = new ArrayList<>();
        if(languages==null) languages = new ArrayList<>();
        if(qualities==null) qualities = new ArrayList<>();

        for (String key  : configSearch.keySet())
        {
            // The group limits the OR to type, giving (type 1 or 2, OR type 3) AND typeConfig ==
            // key.
            RealmQuery<ConfigFiltro> query = realm.where(ConfigFiltro.class).beginGroup();
            query = (isSeries)?query.equalTo("type", 1):query.equalTo("type", 2);

            query.or().equalTo("type", 3)
                    .endGroup()
                    .equalTo("typeConfig", key);
            // Languages sort by id; genres and qualities sort by name.
            RealmResults <ConfigFiltro> realmResult = query.findAll().sort((key.equalsIgnoreCase("LANGUAGE")?"id" : "name"));

            List<ConfigFiltro> filtros = new ArrayList<>();
            filtros.add(all);

            // copyFromRealm detaches the rows, so they stay readable after the realm is closed
            // below.
            filtros.addAll(realm.copyFromRealm(realmResult));
            if(key.equals("GENEROS")) genres.addAll(filtros);
            if(key.equals("LANGUAGE")) languages.addAll(filtros);
            if(key.equals("CALIDAD")) qualities.addAll(filtros);

        }

        configSearch.clear();

        if(realm != null && !realm.isClosed())
            realm.close();

        if(years==null) years = new ArrayList<>();
        for (Integer i = 1900; i <= Calendar.getInstance().get(Calendar.YEAR); i++){
            years.add(String.valueOf(i));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on first creation. After recreation, the static selections still hold their
        // earlier values.
        if (savedInstanceState == null) {

            Bundle filtro = getIntent().getBundleExtra("filtro");
            if(filtro!=null)
            {
                qualityId = filtro.getString("calidad");
                genreId = filtro.getString("genero");
                fromYear = filtro.getString("del");
                toYear = filtro.getString("al");
                languageId = filtro.getString("idioma");
                // isSeries must be set before loadFilterOptions, because the query depends on it.
                isSeries = filtro.getBoolean("isSerie");
            }
            loadFilterOptions();
            j.a(getFragmentManager(), new FilterStep());
        }


    }



    /**
     * Main menu. Action ids 0–4 open a step, 5 applies and 6 resets. These ids must match the
     * switch in d() and updateActionLabels.
     */
    public static class FilterStep extends j {


       @Override
        public z.a_2 a(Bundle savedInstanceState) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_main_icon);
            // When actions already exist, their descriptions are refreshed from the current static
            // selections.
            List<a0> actions = c();
            if(actions != null && !actions.isEmpty())
                updateActionLabels(actions);
            return new z.a_2("Filtro",
                    "Seleccione los filtro que quiere aplicar", "", icon);
        }



        @Override
        public void d(a0 action) {
           // Ids 5 and 6 both return RESULT_OK with a "filtro" bundle extra. Id 6 sends cleared
           // values.
           switch((int) action.b()){

               case 0:
                   j.a(getFragmentManager(),new QualityStep());
                   break;
               case 1:
                   j.a(getFragmentManager(),new GenreStep());
                   break;

               case 2:
                   j.a(getFragmentManager(),new YearFromStep());
                   break;
               case 3:
                   j.a(getFragmentManager(),new YearToStep());
                   break;
               case 4:
                   j.a(getFragmentManager(),new LanguageStep());
                   break;
               case 5:
                   Bundle filtro = buildFilterBundle(false);
                   Intent intent = new Intent();
                   intent.putExtra("filtro", filtro);
                   getActivity().setResult(RESULT_OK, intent);
                   getActivity().finish();
                   break;
               case 6:
                   filtro = buildFilterBundle(true);
                   intent = new Intent();
                   intent.putExtra("filtro", filtro);
                   getActivity().setResult(RESULT_OK, intent);
                   getActivity().finish();
                   getActivity().finish();
                   break;
               default:
                   String tag = TAG;
           }

        }

       @Override
       public void a(List<a0> actions, Bundle savedInstanceState) {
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

           // Empty year bounds display as 1900 and the current year.
           String del = (fromYear.isEmpty()? "1900":fromYear);
           String al = (toYear.isEmpty()? String.valueOf(Calendar.getInstance().get(Calendar.YEAR)):toYear);

           // The order here only sets display order. The ids carry the meaning.
           addAction(actions, 1, "Género", genre);
           addAction(actions, 4, "Idioma", idioma);
           addAction(actions, 0, "Calidad", calidad);
           addAction(actions, 2, "Del", del);
           addAction(actions, 3, "Al", al);
           addAction(actions, 5, "Aplicar", "Aplica las opciones seleccionadas.");
           addAction(actions, 6, "Restablecer", "Elimina los filtros previamente seleccionados.");


       }
   }

    public static class GenreStep extends j {

        @Override
        public z.a_2 a(Bundle savedInstanceState) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_main_icon);
            return new z.a_2("Género",
                    "Seleccione el género por el que quiere filtrar", "", icon);
        }

        /**
         * Matching is by displayed name, so among duplicate names the first one wins.
         */
        @Override
        public void d(a0 action)
        {
            for (ConfigFiltro configFiltro : genres) {
                if(configFiltro.getName().equals(action.toString())){
                    genreId = configFiltro.getId();
                    break;
                }
            }
        }

        @Override
        public void a(List<a0> actions,
                                    Bundle savedInstanceState) {
            for (ConfigFiltro g :genres )
            {
                a0.b_2<a0.a_2> builder = new a0.a_2();
                builder.b(g.getName());
                builder.a(10);
                a0 actionG = ((a0.a_2) builder).a();
                // Checks the entry whose id equals the current selection.
                actionG.a((genreId.equals(g.getId())));
                actions.add(actionG);
            }

        }


    }
    public static class LanguageStep extends j {

        @Override
        public z.a_2 a(Bundle savedInstanceState) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_main_icon);
            return new z.a_2("Idioma",
                    "Seleccione el idioma por el que quiere filtrar", "", icon);
        }

        @Override
        public void d(a0 action)
        {
            for (ConfigFiltro configFiltro : languages) {
                if(configFiltro.getName().equals(action.toString())){
                    languageId = configFiltro.getId();
                    break;
                }
            }
        }

        @Override
        public void a(List<a0> actions,
                                    Bundle savedInstanceState) {
            for (ConfigFiltro g :languages )
            {
                a0.b_2<a0.a_2> builder = new a0.a_2();
                builder.b(g.getName());
                builder.a(10);
                a0 actionG = ((a0.a_2) builder).a();
                actionG.a((languageId.equals(g.getId())));
                actions.add(actionG);
            }


        }


    }
    public static class QualityStep extends j {

        @Override
        public z.a_2 a(Bundle savedInstanceState) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_main_icon);
            return new z.a_2("Calidad",
                    "Seleccione la calidad por la que quiere filtrar", "", icon);
        }

        @Override
        public void d(a0 action)
        {
            for (ConfigFiltro configFiltro : qualities) {
                if(configFiltro.getName().equals(action.toString())){
                    qualityId = configFiltro.getId();
                    break;
                }
            }
        }

        @Override
        public void a(List<a0> actions,
                                    Bundle savedInstanceState) {
            for (ConfigFiltro g :qualities )
            {
                // Each quality name becomes an option, checked when its id is the current
                // selection.
                addYearOption(actions, g.getName(), qualityId.equals(g.getId()));
            }


        }

    }
    public static class YearFromStep extends j {

        @Override
        public z.a_2 a(Bundle savedInstanceState) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_main_icon);
            return new z.a_2("Del",
                    "Seleccione el año desde el que quiere filtrar", "", icon);
        }

        @Override
        public void d(a0 action)
        {
            // Only titles present in years are accepted as a bound.
            for (String year : years) {
                if(year.equals(action.toString())){
                    fromYear = year;
                    break;
                }
            }
        }

        @Override
        public void a(List<a0> actions,
                                    Bundle savedInstanceState) {
            // With nothing chosen, 1900 is checked, matching the default shown on the main menu.
            String selected = "1900";
            if(fromYear!=null && !fromYear.isEmpty())
                selected = fromYear;
            for (String s :years )
            {
                addYearOption(actions,s, selected.equals(s));
            }


        }

    }

    public static class YearToStep extends j {

        @Override
        public z.a_2 a(Bundle savedInstanceState) {
            Drawable icon = getResources().getDrawable(R.drawable.ic_main_icon);
            return new z.a_2("Al",
                    "Seleccione el año hasta el que quiere filtrar", "", icon);
        }

        @Override
        public void d(a0 action)
        {
            for (String year : years) {
                if(year.equals(action.toString())){
                    toYear = year;
                    break;
                }
            }
        }

        @Override
        public void a(List<a0> actions,
                                    Bundle savedInstanceState) {
            // With nothing chosen, the current year is checked.
            String selected = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            if(toYear!=null && !toYear.isEmpty())
                selected = toYear;

            // Listed newest first.
            for (int i = years.size()-1; i >=0; i-- )
            {
                addYearOption(actions,years.get(i), selected.equals(years.get(i)));
            }


        }

    }



    /**
     * Rewrites the descriptions of existing actions by id, using the same lookup as the initial
     * setup. Ids 5 and 6 keep their fixed text.
     */
    public static void updateActionLabels(List<a0> actions) {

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


        for (a0 action : actions) {
            int actionId = (int) action.b();
            switch (actionId) {
                case 0:
                    action.c(calidad);
                    break;
                case 1:

                    action.c(genre);
                    break;
                case 2:
                    action.c(del);
                    break;
                case 3:
                    action.c(al);
                    break;
                case 4:
                    action.c(idioma);
                    break;
            }
        }
    }

    /**
     * The id given here is what d() switches on.
     */
    private static void addAction(List<a0> actions, long id, String title,
                                  String description) {
        a0.b_2<a0.a_2> builder = new a0.a_2();
        builder.a(id);
        builder.b(title);
        builder.a(description);
        actions.add(((a0.a_2) builder).a());
    }


    /**
     * Builds a checkable option whose title is the value that the step's d() matches against.
     */
    private static void addYearOption(List<a0> actions, String description, boolean isChecked) {
        a0.b_2<a0.a_2> builder = new a0.a_2();
        builder.b(description);
        builder.a(10);
        a0 action = ((a0.a_2) builder).a();
        action.a(isChecked);
        actions.add(action);
    }

    /**
     * On reset, empty strings go under tipo, genero, del, al and orden. Otherwise the current ids
     * and year strings are sent, and any of them may be null if never set.
     */
    private static Bundle buildFilterBundle(boolean reset) {

        Bundle result = new Bundle();
        if (reset) {
            result.putString("tipo", "");
            result.putString("genero", "");
            result.putString("del", "");
            result.putString("al", "");
            result.putString("orden", "");
        } else {
            result.putString("genero", genreId);
            result.putString("idioma", languageId);
            result.putString("calidad", qualityId);
            result.putString("del", fromYear);
            result.putString("al", toYear);
        }

        return result;
    }
}
