package com.branero.about;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020020;
        public static final int img_adelante=0x7f020022;
        public static final int img_atras=0x7f020024;
        public static final int img_carriles_valencia=0x7f020027;
        public static final int img_compartir=0x7f02002a;
        public static final int img_logo=0x7f020033;
        public static final int img_mail=0x7f020034;
        public static final int img_titulo=0x7f020039;
        public static final int img_valorar_bb=0x7f02003c;
        public static final int img_voluntario=0x7f02003d;
        public static final int img_bicivalencia=0x7f020025;
        public static final int img_checo=0x7f020029;
        public static final int img_espanyol=0x7f02002e;
        public static final int img_frances=0x7f02002f;
        public static final int img_ingles=0x7f020030;
        public static final int img_italiano=0x7f020031;
        public static final int img_japones=0x7f020032;
        public static final int img_metro=0x7f020035;
        public static final int img_portugues=0x7f020036;
        public static final int img_siesta=0x7f020038;
        public static final int img_turco=0x7f02003a;
        public static final int img_valorar=0x7f02003b;
        
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int about_app=0x7f030001;
        public static final int about_fila_app=0x7f030002;
        public static final int about_fila_traductor=0x7f030003;
        public static final int about_gga=0x7f030004;
        public static final int about_otras_app=0x7f030005;
        public static final int about_traductores=0x7f030006;  
        public static final int activity_test_about=0x7f030009;
        
        
    }
    
    public static final class id {
        public static final int botonAdelante=0x7f090004;
        public static final int botonAtras=0x7f090003;
        public static final int scroll=0x7f090000;
        public static final int vistaPrincipal=0x7f090001;
        public static final int vistaPrincipalSinScroll=0x7f090002;
        public static final int botonCompartir=0x7f090007;
        public static final int botonFeedback=0x7f090009;
        public static final int botonValorar=0x7f090008;
        public static final int button1=0x7f09001c;
        public static final int descripcionApp=0x7f090006;
        public static final int icono=0x7f09000a;
        public static final int iconoApp=0x7f090005;
        public static final int idioma=0x7f09000d;
        public static final int imagen=0x7f09000c;
        public static final int listaApps=0x7f090010;
        public static final int listaTraductores=0x7f090011;
        public static final int logo=0x7f09000f;
        public static final int textView1=0x7f09001d;
        public static final int titulo=0x7f09000b;
        public static final int traductor=0x7f09000e;
        
    }
    public static final class string {
        public static final int checo=0x7f050014;
        public static final int compartir=0x7f050005;
        public static final int enviarSugerencia=0x7f050008;
        public static final int enviarSugerenciaTraduccion=0x7f05000b;
        public static final int enviarMail=0x7f050009;
        public static final int errNoActivity=0x7f050006;
        public static final int frances=0x7f050017;
        public static final int ingles=0x7f050013;
        public static final int italiano=0x7f050018;
        public static final int japones=0x7f050019;
        public static final int mailSugerencias=0x7f05001b;
        public static final int espanyol=0x7f050012;
        public static final int opciones=0x7f050011;
        public static final int portugues=0x7f050016;
        public static final int ggaUrl=0x7f05001a;
        public static final int asuntoSugerencia=0x7f050007;
        public static final int turco=0x7f050015;
        public static final int asuntoCompartir=0x7f050002;
        public static final int errNoMarket=0x7f050003;
        public static final int app_name=0x7f05001c;
        public static final int descGGA=0x7f05000e;
        public static final int traductores=0x7f050010;
        public static final int valorar=0x7f05000c;
        public static final int acercaDe=0x7f050004;
        public static final int otrasApps=0x7f05000f;
        public static final int visitarWeb=0x7f05000a;
        public static final int SO=0x7f050000;
        public static final int app_libname=0x7f050001;
        public static final int feedback=0x7f05000d;
    }
      public static final class color {
        public static final int mascaraAdelanteAtras=0x7f040000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
