package br.com.quadaro.taxi.drivermachine.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.util.Util;

/**
 * Bottom sheet that explains an entry: a title, a message and an optional list text below it.
 * The texts are set before show().
 */
public class BottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * These texts are read only in onCreateView, so setting them after the view exists does not
     * change what is shown.
     */
    private String titulo;
    private String mensagem;
    private String txtMensagemLista;

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setMensagem(String mensagem) {
        this.mensagem = mensagem;
    }

    /**
     * A null or empty text hides the list line.
     */
    public void setTxtMensagemLista(String txtMensagemLista) {
        this.txtMensagemLista = txtMensagemLista;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_fragment, container, false);

        ((TextView) view.findViewById(R.id.txtBottomSheetTitulo)).setText(titulo);
        ((TextView) view.findViewById(R.id.txtBottomSheetMensagem)).setText(mensagem);

        TextView txtLista = view.findViewById(R.id.txtBottomSheetMensagemLista);
        txtLista.setText(txtMensagemLista);
        // GONE rather than INVISIBLE, so a hidden list line leaves no gap below the message.
        txtLista.setVisibility(Util.ehVazio(txtMensagemLista) ? View.GONE : View.VISIBLE);

        // OK only dismisses the sheet and reports nothing back.
        view.findViewById(R.id.btnBottomSheetOk).setOnClickListener(v -> dismiss());
        return view;
    }
}
