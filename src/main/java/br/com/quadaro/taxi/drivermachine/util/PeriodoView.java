/*
 * A compound Android view that lets the user step through an ordered list of report periods with
 * left and right arrows, and that can fold into a collapsed bar. The constructor reads the styled
 * XML attributes, inflates the layout and wires the arrow clicks. setPeriodos must run before any
 * period is selected, because selection and the arrow checks index into that array. The field
 * ordem holds the current period's index: the arrows move it by one, setPeriodoAtual recomputes
 * it, and atualizarPeriodo redraws the labels and arrow states and then notifies the period
 * listener.
 */
package br.com.quadaro.taxi.drivermachine.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import br.com.quadaro.taxi.drivermachine.R;

public class PeriodoView extends RelativeLayout {

    /**
     * Called from atualizarPeriodo with the new, non-null period, only for changes made while the
     * view is expanded.
     */
    public interface OnPeriodChangedListener {
        void onPeriodChangedListener(FiltroPeriodo selectedPeriod);
    }

    private OnPeriodChangedListener onPeriodChangedListener;

    /**
     * Receives the requested state on every collapseView call, even when it matches the current
     * state, and before expanding reapplies the default period.
     */
    public interface OnCollapseViewListener {
        void onCollapseViewListener(boolean isCollapsed);
    }

    /**
     * Esta enum representa o tipo de exibição do periodo
     */
    public enum Periodo {
        /**
         * 0 is also the fallback when the periodoTipo attribute is absent; atualizarPeriodo shows
         * the period's resource name both for NOME and for any unrecognised value.
         */
        NOME(0),
        /**
         * Makes atualizarPeriodo show the relative label from getPeriodo instead of the period's
         * name.
         */
        TEMPO(1);

        private int tipo = 0;

        Periodo(int tipo) {
            this.tipo = tipo;
        }

        public int getTipo() {
            return this.tipo;
        }

        /**
         * Enum constants are single shared instances, so changing tipo here changes it for every
         * user of that constant in the process.
         */
        public void setTipo(int tipo) {
            this.tipo = tipo;
        }
    }

    /**
     * Esta enum representa o período a que o view está referenciando.
     */

    public enum FiltroPeriodo {

        /**
         * Each constant pairs a one-letter code with a string resource for its display name; the
         * codes must stay distinct because both lookup methods return the first match.
         */
        ULTIMO_MES("O", R.string.filtro_periodo_mes_passado),
        ESTE_MES("M", R.string.filtro_periodo_este_mes),
        ULTIMA_SEMANA("A", R.string.filtro_periodo_semana_passada),
        ESTA_SEMANA("S", R.string.filtro_periodo_esta_semana),
        HOJE("H", R.string.filtro_periodo_hoje);

        private String sigla;
        private int resNome;

        FiltroPeriodo(String sigla, int resNome) {
            this.sigla = sigla;
            this.resNome = resNome;
        }

        public String getSigla() {
            return sigla;
        }

        /**
         * Resolves the resource through the given context on each call, so the text follows that
         * context's locale.
         */
        public String getNome(Context context) {
            return context.getString(resNome);
        }

        /**
         * Compares the codes ignoring case and returns false for null; for example
         * HOJE.isEqualTo(HOJE) is true.
         */
        public boolean isEqualTo(FiltroPeriodo filtroPeriodo) {
            if (filtroPeriodo == null) {
                return false;
            }

            return this.getSigla().equalsIgnoreCase(filtroPeriodo.getSigla());
        }

        /**
         * Case-sensitive scan of every constant in declaration order: "H" gives HOJE, while "h",
         * an unknown code or null gives null.
         */
        public static FiltroPeriodo getFiltroPeriodoFromSigla(String sigla) {
            for (int i = 0, iMax = FiltroPeriodo.values().length; i < iMax; ++i) {
                if (FiltroPeriodo.values()[i].getSigla().equals(sigla)) {
                    return FiltroPeriodo.values()[i];
                }
            }
            return null;
        }
    }

    private View viewSobreposicaoGanhosPeriodo;
    private TextView txtGanhosPeriodoViewValue;

    private RelativeLayout layPeriodoEsquerda;
    private RelativeLayout layPeriodoDireita;
    private ImageView imgPeriodoEsquerda;
    private ImageView imgPeriodoDireita;
    private TextView txtPeriodoTipo;
    private TextView txtPeriodoDia;

    private RelativeLayout layContent;
    private RelativeLayout layCollapsed;
    private RelativeLayout layFiltro;
    private RelativeLayout layResumoHeader;
    private TextView txtCollapsedLabel;

    /**
     * Drawable resource ids, 0 when the attribute is absent; collapseView applies each one only
     * when it is greater than 0.
     */
    private final int periodoBackground;
    private final int collapsedBackgroud;

    private Context context;

    private FiltroPeriodo[] periodos;
    private FiltroPeriodo periodoAtual;
    private FiltroPeriodo periodoDefault;
    /**
     * Index of the current period in periodos. If a period passed to setPeriodoAtual is not in the
     * array, ordem keeps its previous value.
     */
    private int ordem;
    private int periodoTipo = Periodo.NOME.getTipo();
    private OnCollapseViewListener onCollapseViewListener;
    /**
     * While this is true, setPeriodoAtual stores the period but skips the UI refresh and the
     * period listener.
     */
    private boolean isCollapsed = false;

    public PeriodoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Every attribute is read into locals or fields before the TypedArray is recycled, because
        // the values are applied only after inflation.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PeriodoView, 0, 0);
        a.getBoolean(R.styleable.PeriodoView_periodoGanhosVisible, false);
        a.getBoolean(R.styleable.PeriodoView_periodoSobreposicao, false);
        // getDimensionPixelSize already converts to pixels and returns 0 when the attribute is
        // unset; the > 0 checks further down keep the layout's own size in that case.
        float periodoDiaTextSize = a.getDimensionPixelSize(R.styleable.PeriodoView_periodoDiaTextSize, 0);
        float periodoTipoTextSize = a.getDimensionPixelSize(R.styleable.PeriodoView_periodoTipoTextSize, 0);
        a.getDimensionPixelSize(R.styleable.PeriodoView_periodoGanhosTextSize, 0);
        // Colours are read with getInt, so any non-zero value is applied; a colour with the
        // alpha bit set is negative as an int and is still applied.
        int periodoSetaTintColor = a.getInt(R.styleable.PeriodoView_periodoSetaTintColor, 0);
        int periodoDiaTextColor = a.getInt(R.styleable.PeriodoView_periodoDiaTextColor, 0);
        int periodoTipoTextColor = a.getInt(R.styleable.PeriodoView_periodoTipoTextColor, 0);
        a.getInt(R.styleable.PeriodoView_periodoGanhosTextColor, 0);
        a.getResourceId(R.styleable.PeriodoView_periodoGanhosBackground, 0);
        periodoBackground = a.getResourceId(R.styleable.PeriodoView_periodoBackground, 0);
        boolean startCollapsed = a.getBoolean(R.styleable.PeriodoView_periodoCollapsed, false);
        collapsedBackgroud = a.getResourceId(R.styleable.PeriodoView_periodoCollapsedBackground, 0);
        String collapsedLabel = a.getString(R.styleable.PeriodoView_periodoCollapsedLabel);
        // Selects which label atualizarPeriodo shows: 0 for NOME, 1 for TEMPO.
        periodoTipo = a.getInt(R.styleable.PeriodoView_periodoTipo, Periodo.NOME.getTipo());
        a.recycle();

        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root with attachToRoot true adds the layout's children directly to
        // this view, so the findViewById calls below find them.
        inflater.inflate(R.layout.view_periodo, this, true);

        layPeriodoEsquerda = findViewById(R.id.PeriodoView_layPeriodoEsquerda);
        layPeriodoDireita = findViewById(R.id.PeriodoView_layPeriodoDireita);

        // The guard keeps a click on the first period from passing null to setPeriodoAtual.
        layPeriodoEsquerda.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasAnterior()) {
                    setPeriodoAtual(getAnterior());
                }
            }
        });

        // Same guard at the last period, stepping to index ordem + 1.
        layPeriodoDireita.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasProximo()) {
                    setPeriodoAtual(getProximo());
                }
            }
        });

        imgPeriodoEsquerda = findViewById(R.id.PeriodoView_imgPeriodoEsquerda);
        // The tint is applied only when the attribute is non-zero, so the arrows otherwise keep
        // the drawable's own colour.
        if (periodoSetaTintColor != 0) {
            ImageViewCompat.setImageTintList(imgPeriodoEsquerda, ColorStateList.valueOf(periodoSetaTintColor));
        }

        imgPeriodoDireita = findViewById(R.id.PeriodoView_imgPeriodoDireita);
        if (periodoSetaTintColor != 0) {
            ImageViewCompat.setImageTintList(imgPeriodoDireita, ColorStateList.valueOf(periodoSetaTintColor));
        }

        txtPeriodoTipo = findViewById(R.id.PeriodoView_txtPeriodoTipo);
        if (periodoTipoTextColor != 0) {
            txtPeriodoTipo.setTextColor(periodoTipoTextColor);
        }
        if (periodoTipoTextSize > 0) {
            // COMPLEX_UNIT_PX is used because the size was already converted to pixels; sp units
            // would scale it a second time.
            txtPeriodoTipo.setTextSize(TypedValue.COMPLEX_UNIT_PX, periodoTipoTextSize);
        }

        txtPeriodoDia = findViewById(R.id.PeriodoView_txtPeriodoDia);
        if (periodoDiaTextColor != 0) {
            txtPeriodoDia.setTextColor(periodoDiaTextColor);
        }
        if (periodoDiaTextSize > 0) {
            txtPeriodoDia.setTextSize(TypedValue.COMPLEX_UNIT_PX, periodoDiaTextSize);
        }

        txtGanhosPeriodoViewValue = findViewById(R.id.PeriodoView_txtGanhosPeriodoViewValue);

        layContent = findViewById(R.id.PeriodoView_layContent);
        layCollapsed = findViewById(R.id.PeriodoView_layCollapsed);
        layFiltro = findViewById(R.id.PeriodoView_layFiltro);
        layResumoHeader = findViewById(R.id.PeriodoView_layMain);

        // Collapses without animation during construction, when no collapse listener can be set
        // yet. The tap-to-expand handler on the collapsed bar is installed only here, so a view
        // that starts expanded has none.
        if (startCollapsed) {
            collapseView(true, false);
            layCollapsed.setOnClickListener(v -> collapseView(false, true));
        }
        txtCollapsedLabel = findViewById(R.id.PeriodoView_txtCollapsedLabel);
        // The label from XML replaces the layout's text only when Util.ehVazio does not treat it
        // as empty.
        if (!Util.ehVazio(collapsedLabel)) {
            txtCollapsedLabel.setText(collapsedLabel);
        }
    }

    /**
     * Define se a sobreposição que mostra o valor de ganhos no topo do view estará visível
     */
    public void setSobreposicaoGanhosVisible(boolean visible) {
        alterarVisibilidadeGanhos(visible);
    }

    private void alterarVisibilidadeGanhos(boolean visible) {
        getResources().getColor(R.color.transparente);
        getResources().getColor(R.color.solid_black);
    }

    /**
     * Sets the flag first so that the setPeriodoAtual call at the end refreshes the UI only when
     * expanding. With animate true, each change fades through view property animations and
     * layFiltro is resized by Util.expand or Util.collapse.
     */
    public void collapseView(boolean collapse, boolean animate) {
        this.isCollapsed = collapse;
        // An id of 0 means the attribute was absent, and the current background is then kept.
        if (collapse && collapsedBackgroud > 0) {
            layContent.setBackground(ContextCompat.getDrawable(this.context, collapsedBackgroud));
        } else if (!collapse && periodoBackground > 0) {
            layContent.setBackground(ContextCompat.getDrawable(this.context, periodoBackground));
        }
        if (animate) {
            // When collapsed, the right arrow turns 90° and is fully opaque so it reads as the
            // expand control; when expanding it returns to 0° and fades to .15.
            imgPeriodoDireita.animate().rotation(collapse ? 90 : 0);
            layPeriodoDireita.animate().alpha(collapse ? 1 : .15f);
            if (!collapse) {
                // Passes the collapsed bar's current height to Util.expand; the bar stays
                // INVISIBLE rather than GONE while expanded, so it keeps a measured height.
                Util.expand(layFiltro, layCollapsed.getHeight());
            } else {
                Util.collapse(layFiltro);
            }

            if (collapse) {
                // show it before animate
                layCollapsed.setVisibility(View.VISIBLE);
                // Starting at alpha 0 makes the fade-in begin fully transparent rather than at
                // whatever alpha an earlier run left.
                layCollapsed.setAlpha(0);
            }
            layCollapsed.animate().alpha(collapse ? 1 : 0).withEndAction(() -> {
                if (!collapse) {
                    // hide it after animate
                    layCollapsed.setVisibility(View.INVISIBLE);
                    // Alpha is reset to 1 once the bar is hidden, so a later non-animated
                    // collapse, which only toggles visibility, shows it fully opaque.
                    layCollapsed.setAlpha(1);
                }
            });

            if (!collapse) {
                // show it before animate
                layFiltro.setAlpha(0);
                layFiltro.setVisibility(View.VISIBLE);
            }
            layFiltro.animate().alpha(collapse ? 0 : 1).withEndAction(() -> {
                if (collapse) {
                    // hide it after animate
                    layFiltro.setVisibility(View.GONE);
                    // Same reset for the filter row, for the reason given for the collapsed bar.
                    layFiltro.setAlpha(1);
                }
            });

            if (!collapse) {
                // show it before animate
                layPeriodoEsquerda.setAlpha(0);
                layPeriodoEsquerda.setVisibility(View.VISIBLE);
            }
            layPeriodoEsquerda.animate().alpha(collapse ? 0 : 1).withEndAction(() -> {
                if (collapse) {
                    // hide it after animate
                    layPeriodoEsquerda.setVisibility(View.INVISIBLE);
                    // Same reset for the left arrow, which the animated path leaves INVISIBLE and
                    // so still occupying its space.
                    layPeriodoEsquerda.setAlpha(1);
                }
            });
        } else {
            // The non-animated path makes the left arrow GONE, so it frees its space, unlike the
            // INVISIBLE state the animated path leaves.
            layPeriodoEsquerda.setVisibility(collapse ? View.GONE : View.VISIBLE);
            imgPeriodoDireita.setRotation(collapse ? 90 : 0);
            layPeriodoDireita.setAlpha(collapse ? 1 : .15f);
            layFiltro.setVisibility(collapse ? View.GONE : View.VISIBLE);
            layCollapsed.setVisibility(collapse ? View.VISIBLE : View.INVISIBLE);
        }
        if (onCollapseViewListener != null) {
            onCollapseViewListener.onCollapseViewListener(collapse);
        }
        // Expanding always resets the selection to getPeriodoDefault and drops any period chosen
        // before collapsing; because isCollapsed is now false, this redraws the labels and fires
        // the period listener.
        if (!collapse) {
            setPeriodoAtual(getPeriodoDefault());
        }
    }

    public FiltroPeriodo[] getPeriodos() {
        return periodos;
    }

    /**
     * Array order is arrow order: left moves to lower indices. ordem starts at the last element,
     * so setPeriodos(ULTIMO_MES, ESTE_MES, HOJE) gives ordem 2, with only the left arrow able to
     * move. An empty array gives ordem -1, and both neighbours are then null.
     */
    public void setPeriodos(FiltroPeriodo... periodos) {
        this.periodos = periodos;
        ordem = periodos.length - 1;
    }

    public FiltroPeriodo getPeriodoAtual() {
        return periodoAtual;
    }

    /**
     * Matches by identity, and the last match wins if the array holds duplicates. periodos must
     * already be set, since the loop reads its length.
     */
    public void setPeriodoAtual(FiltroPeriodo periodoAtual) {
        this.periodoAtual = periodoAtual;
        for (int i = 0; i < periodos.length; i++) {
            if (this.periodoAtual == periodos[i]) {
                ordem = i;
            }
        }
        if (!isCollapsed) {
            atualizarPeriodo();
        }
    }

    /**
     * With no explicit default, the last configured period is used; for example [ESTE_MES, HOJE]
     * yields HOJE.
     */
    public FiltroPeriodo getPeriodoDefault() {
        if (periodoDefault != null) {
            return periodoDefault;
        }
        if (periodos != null && periodos.length > 0) {
            return periodos[periodos.length - 1];
        }
        return null;
    }

    /**
     * Selects the default only when no period is current yet; later calls change only what
     * expanding will reset to.
     */
    public void setPeriodoDefault(FiltroPeriodo periodoDefault) {
        this.periodoDefault = periodoDefault;
        if (this.periodoAtual == null) {
            setPeriodoAtual(periodoDefault);
        }
    }

    public String getPeriodoTipo() {
        // Reads back the displayed text, so after a period change this returns whatever
        // atualizarPeriodo set.
        return txtPeriodoTipo.getText().toString();
    }

    public String getPeriodoDia() {
        return txtPeriodoDia.getText().toString();
    }

    public String getGanhosPeriodoValue() {
        return txtGanhosPeriodoViewValue.getText().toString();
    }

    /**
     * Replaces the loading placeholder that atualizarPeriodo puts in the day label on each period
     * change.
     */
    public void setPeriodoDia(String periodoDia) {
        txtPeriodoDia.setText(periodoDia);
    }

    private OnPeriodChangedListener getPeriodoViewListener() {
        return onPeriodChangedListener;
    }

    public void setOnPeriodChangedListener(OnPeriodChangedListener onPeriodChangedListener) {
        this.onPeriodChangedListener = onPeriodChangedListener;
    }

    public OnCollapseViewListener getOnCollapseViewListener() {
        return onCollapseViewListener;
    }

    public void setOnCollapseViewListener(OnCollapseViewListener onCollapseViewListener) {
        this.onCollapseViewListener = onCollapseViewListener;
    }

    /**
     * Obter o periodo anterior ao atual
     */
    public FiltroPeriodo getAnterior() {
        // Returns null at the first index, which hasAnterior uses to disable the left arrow.
        return getFiltroPeriodoAtIndex(ordem - 1);
    }

    /**
     * Obter o próximo periodo ao atual
     */
    public FiltroPeriodo getProximo() {
        // Returns null at the last index, which also makes getPeriodo return "Atual".
        return getFiltroPeriodoAtIndex(ordem + 1);
    }

    /**
     * Obter periodo em formato string
     */
    public String getPeriodo(Context contexto) {
        // "Anterior" whenever a later period exists: with [ESTE_MES, HOJE], ESTE_MES gives
        // "Anterior" and HOJE gives "Atual".
        if (getProximo() != null) {
            return "Anterior";
        } else {
            return "Atual";
        }
    }

    private void atualizarPeriodo() {
        if (periodoAtual == null) {
            return;
        }

        if (periodoTipo == Periodo.TEMPO.getTipo()) {
            txtPeriodoTipo.setText(getPeriodo(context));
        } else if (periodoTipo == Periodo.NOME.getTipo()) {
            txtPeriodoTipo.setText(periodoAtual.getNome(context));
        } else {
            txtPeriodoTipo.setText(periodoAtual.getNome(context));
        }
        // Shows the loading text until a caller, usually the period listener, sets the real day
        // text with setPeriodoDia.
        txtPeriodoDia.setText(R.string.loading);

        boolean hasAnterior = hasAnterior();
        // An arrow at either end dims to .15 and stops taking clicks and focus.
        layPeriodoEsquerda.setAlpha(hasAnterior ? 1 : 0.15f);
        layPeriodoEsquerda.setClickable(hasAnterior);
        layPeriodoEsquerda.setFocusable(hasAnterior);

        boolean hasProximo = hasProximo();
        layPeriodoDireita.setAlpha(hasProximo ? 1 : 0.15f);
        layPeriodoDireita.setClickable(hasProximo);
        layPeriodoDireita.setFocusable(hasProximo);

        // Fires last, after the labels are set, so the listener can overwrite the loading text.
        if (onPeriodChangedListener != null) {
            onPeriodChangedListener.onPeriodChangedListener(periodoAtual);
        }
    }

    public FiltroPeriodo getFiltroPeriodoAtIndex(int index) {
        // Both out-of-range sides give null: with three periods, index -1 and index 3 both return
        // null.
        if (index < 0) {
            return null;
        }
        if (index >= periodos.length) {
            return null;
        }
        return periodos[index];
    }

    /**
     * Searches only the configured periods, matching codes case-sensitively, unlike isEqualTo; it
     * returns null when no configured period has that code.
     */
    public FiltroPeriodo getFiltroPeriodoFromSigla(String sigla) {
        for (int i = 0; i < periodos.length; i++) {
            if (periodos[i].getSigla().equals(sigla)) {
                return periodos[i];
            }
        }
        return null;
    }

    private boolean hasProximo() {
        return getProximo() != null;
    }

    private boolean hasAnterior() {
        return getAnterior() != null;
    }
}
