/*
 * Shows the ordered list of vehicles in one queue, which may be an area, a support point (PA) or a
 * queue, chosen by the FilaJson and the type string that arrive as intent extras. On each resume,
 * onResume stores the queue object in the field matching the type and sets the header text;
 * atualizarTela then sends a request through the matching service with one shared callback. That
 * callback builds a DetalhesFilaAdapter from a successful response and switches between the list
 * and the empty message. onPause hides the progress of any service that has been created.
 */
package br.com.quadaro.taxi.drivermachine.taxista.pa;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.ServicesControllerActivity;
import br.com.quadaro.taxi.drivermachine.obj.GCM.IChatReceiver;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaFilaAreaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaFilaFilaAreaObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaFilaPAObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaFilasObj;
import br.com.quadaro.taxi.drivermachine.obj.telas.CorridasDisponiveisTaxiObj;
import br.com.quadaro.taxi.drivermachine.servico.CorridasDisponiveisService;
import br.com.quadaro.taxi.drivermachine.servico.FilaAreaService;
import br.com.quadaro.taxi.drivermachine.servico.FilaFilaTaxistaService;
import br.com.quadaro.taxi.drivermachine.servico.FilaPAService;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.taxista.CorridasActivity;
import br.com.quadaro.taxi.drivermachine.util.ManagerUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import java.io.Serializable;

/**
 * Mostra a lista de posições de uma determinada fila.
 */
public class DetalheFilaActivity extends ServicesControllerActivity implements IChatReceiver {
	
	/**
	 * Created lazily in atualizarTela on first use and reused on later resumes; onPause calls
	 * hideProgress on each one that is non-null.
	 */
	private FilaPAService paService;
	private FilaAreaService areaService;
	private FilaFilaTaxistaService filaService;
	
	/**
	 * Only the field matching the type extra is assigned; atualizarTela checks area first, then
	 * PA, then queue, so the first non-null one decides the request.
	 */
	private ListaFilasObj.FilaJson paObj;
	private ListaFilasObj.FilaJson areaObj;
	private ListaFilasObj.FilaJson filaObj;
	
	private TextView txtCabecalho;
	private ListView lista;
	private TextView txtMensagem;
	private Button backButton;

	private DetalhesFilaAdapter adapter;
	
	/**
	 * Created once and passed to all three services, so it has to recognise each of the three
	 * response classes.
	 */
	private ICallback serviceCallback;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.detalhes_fila);
	}
	
	@Override
	protected void inicializarView(){
		super.inicializarView();

		backButton = (Button) findViewById(R.id.btnBackHeader);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.voltar);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		View mainButton = findViewById(R.id.btnHeaderDireito);
		mainButton.setVisibility(View.GONE);
		
		TextView cabecalho = (TextView) findViewById(R.id.txtHeader);
		cabecalho.setText(R.string.fila);
		
		txtCabecalho = (TextView) findViewById(R.id.txtFila);
		
		// Starts hidden; refreshScreen shows it only when a successful response has zero entries.
		txtMensagem = (TextView) findViewById(R.id.txtMensagem);
		txtMensagem.setText(R.string.nenhumveiculo);
		txtMensagem.setVisibility(View.GONE);
		
		lista = (ListView) findViewById(R.id.listaDetalhes);
	}
	
	@Override
	protected void doMainButtonPressed() {
		//Carrega as corridas disponíveis do popup, se houver
		try{
			// Any exception while copying the popup's available rides is ignored, so the screen
			// change below still happens.
			CorridasDisponiveisTaxiObj.getInstance().setCorridasJson(CorridasDisponiveisService.getCorridaDisponivelPopupTaxista().getResponse().getDisponiveis());
		}catch(Exception e){}
		
		Intent intent = new Intent(this, CorridasActivity.class);
		// CLEAR_TOP brings an existing CorridasActivity in the task back to the top and closes the
		// activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Extras are read on every resume, so each return to this screen sends a new request.
		ListaFilasObj.FilaJson fila = (ListaFilasObj.FilaJson) getIntent().getSerializableExtra(ListaPAActivity.INTENT_FILA_OBJ);
		String tipo = getIntent().getStringExtra(ListaPAActivity.INTENT_TIPO_FILA);
		
		if(loggedOut || fila == null){
			finish();
			return;
		}
		ManagerUtil.cancelMessageNotification(this);
		
		// An unrecognised type sets neither the header nor a field, so atualizarTela only sends a
		// request if a field was set on an earlier resume.
		if(ListaPAActivity.TIPO_FILA_AREA.equals(tipo)){
			txtCabecalho.setText(String.format(getResources().getString(R.string.area), fila.getNome()));
			areaObj = fila;
		}else if(ListaPAActivity.TIPO_FILA_PA.equals(tipo)){
			txtCabecalho.setText(String.format(getResources().getString(R.string.pa), fila.getNome()));
			paObj = fila;
		}else if(ListaPAActivity.TIPO_FILA_FILA.equals(tipo)){
			txtCabecalho.setText(String.format(getResources().getString(R.string.fila_nome), fila.getNome()));
			filaObj = fila;
		}
		atualizarTela();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(mc != null)
			mc.removeClientReceiver(this);
		
		if(areaService != null)
			areaService.hideProgress();
		if(paService != null)
			paService.hideProgress();
		if(filaService != null)
			filaService.hideProgress();
	}
	
	private void atualizarTela(){
		if(serviceCallback == null){
			serviceCallback = new ICallback() {
				
				@Override
				public void callback(final String msgErro, final Serializable resposta) {
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							// A null response does nothing at all, not even an error message.
							if(resposta != null){
								// Stays true unless the response is one of the three known classes
								// and reports isSuccess; in that case msgErro is shown only if it
								// is not empty.
								boolean erro = true;
								if(resposta instanceof ListaFilaPAObj){
									ListaFilaPAObj r = (ListaFilaPAObj) resposta;
									if(r.isSuccess()){
										erro = false;
										adapter = new DetalhesFilaAdapter(DetalheFilaActivity.this, r.getResponse()); 
										lista.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										
										// A null response array counts as 0 entries, so the
										// "nenhumveiculo" message is shown instead of the list.
										refreshScreen(r.getResponse() != null ? r.getResponse().length : 0);
									}
								}else if(resposta instanceof ListaFilaAreaObj){
									ListaFilaAreaObj r = (ListaFilaAreaObj) resposta;
									if(r.isSuccess()){
										erro = false;
										adapter = new DetalhesFilaAdapter(DetalheFilaActivity.this, r.getResponse()); 
										lista.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										
										refreshScreen(r.getResponse() != null ? r.getResponse().length : 0);
									}
								}else if(resposta instanceof ListaFilaFilaAreaObj){
									ListaFilaFilaAreaObj r = (ListaFilaFilaAreaObj) resposta;
									if(r.isSuccess()){
										erro = false;
										adapter = new DetalhesFilaAdapter(DetalheFilaActivity.this, r.getResponse()); 
										lista.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										
										refreshScreen(r.getResponse() != null ? r.getResponse().length : 0);
									}
								}
								
								if(erro && !Util.ehVazio(msgErro))
									Util.showMessageAviso(DetalheFilaActivity.this, msgErro);
							}
						}
					});
				}
			};
		}
		if(areaObj != null){
			if(areaService == null)
				areaService = new FilaAreaService(this, serviceCallback);
			
			// The request object has the same class as the response the callback expects, and it
			// carries the id of the stored FilaJson.
			ListaFilaAreaObj o = new ListaFilaAreaObj();
			o.setArea_id(areaObj.getId());
			areaService.enviar(o);
		}else if(paObj != null){
			if(paService == null)
				paService = new FilaPAService(this, serviceCallback);
			
			ListaFilaPAObj o = new ListaFilaPAObj();
			o.setPonto_apoio_id(paObj.getId());
			paService.enviar(o);
		}else if(filaObj != null){
			if(filaService == null)
				filaService = new FilaFilaTaxistaService(this, serviceCallback);
			
			ListaFilaFilaAreaObj o = new ListaFilaFilaAreaObj();
			o.setFila_fila_taxista_id(filaObj.getId());
			filaService.enviar(o);
		}
	}
	
	/**
	 * For example, a length of 3 hides the message and shows the list, while a length of 0 does
	 * the reverse.
	 */
	private void refreshScreen(int length){
		txtMensagem.setVisibility(length == 0 ? View.VISIBLE : View.GONE);
		lista.setVisibility(length == 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public boolean notificationCallback(Object message) {
		// Returns false for every message, whatever it contains.
		return false;
	}
}
