/*
 * Holds one translator's name, web address and mail together with the string and drawable resource
 * ids for their language. The constructor turns one of the integer language constants into that
 * pair of resource ids.
 */
package com.branero.about;

public class Traductor {
	public static final int SPANISH=0,
	ENGLISH=1,
	FRENCH=2,
	CETCH=3,
	PORTUGUESE=4,
	TURKISH=5,
	ITALIAN=6,
	JAPANESE=7;

	private String nombre;
	
	/**
	 * Holds a string resource id, not one of the language constants, so getIdioma returns a
	 * resource id; setIdioma stores its argument as given, without the mapping the constructor
	 * applies.
	 */
	private int idioma;
	
	private int imagen;
	
	private String url,mail;

	public Traductor(String nombre, String url, String mail, int idioma) {
		super();
		this.nombre = nombre;
		this.url=url;
		this.mail=mail;
		// Each constant from 0 to 7 picks a name string and an image, so getImagen always matches
		// the language. Any other value throws an Error, so the object is never built.
		switch(idioma){
		case SPANISH:
			this.idioma=R.string.espanyol;
			this.imagen=R.drawable.img_espanyol;
			break;
		case ENGLISH:
			this.idioma=R.string.ingles;
			this.imagen=R.drawable.img_ingles;
			break;
		case PORTUGUESE:
			this.idioma=R.string.portugues;
			this.imagen=R.drawable.img_portugues;
			break;
		case FRENCH:
			this.idioma=R.string.frances;
			this.imagen=R.drawable.img_frances;
			break;
		case CETCH:
			this.idioma=R.string.checo;
			this.imagen=R.drawable.img_checo;
			break;
		case TURKISH:
			this.idioma=R.string.turco;
			this.imagen=R.drawable.img_turco;
			break;
		case ITALIAN:
			this.idioma=R.string.italiano;
			this.imagen=R.drawable.img_italiano;
			break;
		case JAPANESE:
			this.idioma=R.string.japones;
			this.imagen=R.drawable.img_japones;
			break;
		default:
			throw new Error("Identificador de idioma invalido");
		}
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	public int getIdioma() {
		return idioma;
	}

	public void setIdioma(int idioma) {
		this.idioma = idioma;
	}

	public int getImagen() {
		return imagen;
	}

	public void setImagen(int imagen) {
		this.imagen = imagen;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}
}
