/*
 * Feeds a list view with Localidade entries, one row each showing logradouro, bairro, cidade/UF
 * and CEP. getView inflates a row only when no recycled one is given, fetches the child views
 * through a holder cached in the row's tag, and setValues binds the texts and a click listener.
 * Tapping a row opens a dialog, and the entry chosen there copies part of that Localidade to the
 * clipboard.
 */
package br.com.dranotia.android.rastreiocorreios.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.dranotia.android.rastreiocorreios.pro.R;
import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.vo.Localidade;

import java.util.ArrayList;
import java.util.List;

public class BuscaCEPAdapter extends BaseAdapter {

	private final Context context;
	
	/**
	 * Held by reference, not copied: getCount and getItem read whatever list was last passed in,
	 * and a null list makes them throw NullPointerException.
	 */
	private List<Localidade> listaLocalidades;
	
	protected LayoutInflater getInflater() {
		return (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public Localidade getItem(int position) {
		return this.listaLocalidades.get(position);
	}

	/**
	 * Starts with an empty list, so getCount is 0 until setListaLocalidades supplies entries.
	 */
	public BuscaCEPAdapter(Context context){
		this.context = context;
		this.listaLocalidades = new ArrayList<Localidade>();
	}

	public  BuscaCEPAdapter(Context context, List<Localidade> listaLocalidades){
		this.context = context;
		this.listaLocalidades = listaLocalidades;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.view_localidade, null);
		}
		
		LocalidadeHolder holder = this.getHolder(convertView);
		final Localidade localidade = getItem(position);
		
		this.setValues(holder, localidade);
		
		return convertView;
	}
	/**
	 * The listener is set again on every bind because a recycled row may now show another
	 * position, and the anonymous classes capture this call's localidade. The city text joins two
	 * fields, so cidade X with uf Y shows as X/Y.
	 */
	@SuppressLint("InflateParams") void setValues(LocalidadeHolder holder, final Localidade localidade) {
		holder.txtBairro.setText(localidade.getBairro());
		holder.txtCep.setText(localidade.getCep());
		holder.txtCidade.setText(localidade.getCidade()+"/"+localidade.getUf());
		holder.txtLogradouro.setText(localidade.getLogradouro());
		holder.main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(context)
				.setTitle("Copiar CEP").setItems(br.com.dranotia.android.rastreiocorreios.R.array.copiar_cep, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the index picked in the copiar_cep array: 0 copies the CEP
						// alone, 1 the toString text, 2 that text plus ", " and the CEP; any other
						// index copies nothing.
						switch (which) {
						case 0:
							Utils.copyToClipboard(context, localidade.getCep());
							break;
						case 1:
							Utils.copyToClipboard(context, localidade.toString());
							break;
						case 2:
							Utils.copyToClipboard(context, localidade.toString() + ", " + localidade.getCep());
							break;
						default:
							break;
						}			
					}
				})
				.show();
			}
		});
	}
	
	private LocalidadeHolder getHolder(View convertView) {
		LocalidadeHolder holder;
		
		// A set tag means an earlier call already looked up the children, so findViewById runs
		// once per inflated row.
		if (convertView.getTag() != null){
			holder = (LocalidadeHolder) convertView.getTag();
		}
		else{
			holder = new LocalidadeHolder();
			
			holder.main = (ViewGroup) convertView.findViewById(R.id.main);
			holder.txtBairro = (TextView) convertView.findViewById(R.id.txtBairro);
			holder.txtCep = (TextView) convertView.findViewById(R.id.txtCep);
			holder.txtCidade = (TextView) convertView.findViewById(R.id.txtCidade);
			holder.txtLogradouro = (TextView) convertView.findViewById(R.id.txtLogradouro);
			
						
			convertView.setTag(holder);
		}
		
		return holder;
	}

	@Override
	public int getCount() {
		return this.listaLocalidades.size();
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	public void setListaLocalidades(List<Localidade> listaLocalidades) {
		this.listaLocalidades = listaLocalidades;
	}
	
	public List<Localidade> getListaLocalidades(){
		return this.listaLocalidades;
	}
	

	static class LocalidadeHolder{
		ViewGroup main;
		TextView txtLogradouro;
		TextView txtBairro;
		TextView txtCidade;
		TextView txtCep;

	}
}
