package fr.pcsoft.wdjava.media;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;

import fr.pcsoft.wdjava.core.WDCallback;
import fr.pcsoft.wdjava.core.WDObjet;
import fr.pcsoft.wdjava.core.NumberUtils;
import fr.pcsoft.wdjava.core.application.WDAppManager;
import fr.pcsoft.wdjava.core.application.WDProjet;
import fr.pcsoft.wdjava.core.utils.BackgroundTask;
import fr.pcsoft.wdjava.core.utils.CaptureUtils;
import fr.pcsoft.wdjava.core.utils.DeviceCapabilities;
import fr.pcsoft.wdjava.core.utils.DeviceModel;
import fr.pcsoft.wdjava.core.utils.StringUtils;
import fr.pcsoft.wdjava.core.debug.DebugLog;
import fr.pcsoft.wdjava.core.platform.AndroidVersion;
import fr.pcsoft.wdjava.core.ressources.messages.MessageResources;
import fr.pcsoft.wdjava.core.types.WDBooleen;
import fr.pcsoft.wdjava.core.types.WDChaine;
import fr.pcsoft.wdjava.core.types.WDEntier;
import fr.pcsoft.wdjava.file.FileUtils;
import fr.pcsoft.wdjava.geo.WDGeoPosition;
import fr.pcsoft.wdjava.recording.profile.RecordingProfiles;
import fr.pcsoft.wdjava.ui.activite.ActivityManager;
import fr.pcsoft.wdjava.ui.utils.Dimensions;
import fr.pcsoft.wdjava.ui.utils.DisplayUtils;
import fr.pcsoft.wdjava.ui.toast.ToastManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedList;

public class CameraController {

   /**
    * Les clés et valeurs des paramètres de la caméra.
    */
   private static final String latitudeKey;
   private static final String sceneModeKey;
   private static final String previewFormatKey;
   private static final String antibandingKey;
   private static final String colorEffectKey;
   private static final String autoRotationKey;
   private static final String exposureKey;
   private static final String photoModeValue;
   private static final String zoomKey;
   protected static final String defaultCameraValue;
   private static final String autoValue;
   private static final String focusAutoValue;
   private static final String offValue;
   private static final String sceneKey;
   private static final String jpegQualityKey;
   private static final String pictureSizeKey;
   private static final String previewSizeKey;
   private static final String whiteBalanceKey;
   private static final String isoKey;
   private static final String flashKey;
   private static final String recordingHintKey;
   private static final String longitudeKey;
   private static final String antiShakeKey;
   public static final String hdrKey;
   private static final String lightKey;
   private static final String orientationKey;
   private static final String jpegThumbKey;
   private static final String videoSizeKey;
   private static final String timestampKey;
   private static final String fpsRangeKey;
   private static final String maxZoomKey;
   private static final String zoomSupportedKey;
   public static final String videoStabilizationKey;
   protected static final String cameraIndexKey;
   private static final String minExposureKey;
   private static final String gpsProcessingKey;
   private static final String rotationKey;
   private static final String exposureCompensationKey;
   private static final String focusDistanceKey;
   private static final String pictureFormatKey;
   private static final String colorTransformKey;
   private static final String dynamicRangeKey;
   private static final String jpegExifKey;
   private static final String cameraModeKey;
   private static final String meteringKey;
   private static final String zoomValuesKey;
   private static final String lensKey;
   private static final String sharpnessKey;
   private static final String contrastKey;
   private static final String saturationKey;
   private static final String brightnessKey;
   private static final String thumbnailKey;
   private static final String flashModeKey;
   private static final String focusModeKey;
   private static final String geoPositionKey;
   private static final String scenePresetKey;
   private static final String supportedValuesSuffix;
   private static final String zoomStepKey;
   private static final String alternateValuesSuffix;
   private static final String videoSupportedKey;
   protected static final String backCameraValue;
   public static final String noneValue;
   private static final String autoFocusKey;
   private static final String enabledValue;
   private static final String maxFrameRateKey;
   private static final String channelKey;
   private static final String selectionValue;
   private static final String sceneAutoKey;
   private static final String recordHintKey;
   private static final String previewCallbackKey;
   private static final String altitudeKey;
   private static final String videoEncoderKey;

   private static final String[] messageTable;

   private static CameraController instance;

   static {
      latitudeKey = decode( toCharArrayPadded( "" ) );
      sceneModeKey = decode( toCharArrayPadded( "" ) );
      previewFormatKey = decode( toCharArrayPadded( "" ) );
      antibandingKey = decode( toCharArrayPadded( "" ) );
      colorEffectKey = decode( toCharArrayPadded( "" ) );
      autoRotationKey = decode( toCharArrayPadded( "" ) );
      exposureKey = decode( toCharArrayPadded( "" ) );
      photoModeValue = decode( toCharArrayPadded( "" ) );
      zoomKey = decode( toCharArrayPadded( "" ) );
      defaultCameraValue = decode( toCharArrayPadded( "" ) );
      autoValue = decode( toCharArrayPadded( "" ) );
      focusAutoValue = decode( toCharArrayPadded( "" ) );
      offValue = decode( toCharArrayPadded( "" ) );
      sceneKey = decode( toCharArrayPadded( "" ) );
      jpegQualityKey = decode( toCharArrayPadded( "" ) );
      pictureSizeKey = decode( toCharArrayPadded( "" ) );
      previewSizeKey = decode( toCharArrayPadded( "" ) );
      whiteBalanceKey = decode( toCharArrayPadded( "" ) );
      isoKey = decode( toCharArrayPadded( "" ) );
      flashKey = decode( toCharArrayPadded( "" ) );
      recordingHintKey = decode( toCharArrayPadded( "" ) );
      longitudeKey = decode( toCharArrayPadded( "" ) );
      antiShakeKey = decode( toCharArrayPadded( "" ) );
      hdrKey = decode( toCharArrayPadded( "" ) );
      lightKey = decode( toCharArrayPadded( "" ) );
      orientationKey = decode( toCharArrayPadded( "" ) );
      jpegThumbKey = decode( toCharArrayPadded( "" ) );
      videoSizeKey = decode( toCharArrayPadded( "" ) );
      timestampKey = decode( toCharArrayPadded( "" ) );
      fpsRangeKey = decode( toCharArrayPadded( "" ) );
      maxZoomKey = decode( toCharArrayPadded( "" ) );
      zoomSupportedKey = decode( toCharArrayPadded( "" ) );
      videoStabilizationKey = decode( toCharArrayPadded( "" ) );
      cameraIndexKey = decode( toCharArrayPadded( "" ) );
      minExposureKey = decode( toCharArrayPadded( "" ) );
      gpsProcessingKey = decode( toCharArrayPadded( "" ) );
      rotationKey = decode( toCharArrayPadded( "" ) );
      exposureCompensationKey = decode( toCharArrayPadded( "" ) );
      focusDistanceKey = decode( toCharArrayPadded( "" ) );
      pictureFormatKey = decode( toCharArrayPadded( "" ) );
      colorTransformKey = decode( toCharArrayPadded( "" ) );
      dynamicRangeKey = decode( toCharArrayPadded( "" ) );
      jpegExifKey = decode( toCharArrayPadded( "" ) );
      cameraModeKey = decode( toCharArrayPadded( "" ) );
      meteringKey = decode( toCharArrayPadded( "" ) );
      zoomValuesKey = decode( toCharArrayPadded( "" ) );
      lensKey = decode( toCharArrayPadded( "" ) );
      sharpnessKey = decode( toCharArrayPadded( "" ) );
      contrastKey = decode( toCharArrayPadded( "" ) );
      saturationKey = decode( toCharArrayPadded( "" ) );
      brightnessKey = decode( toCharArrayPadded( "" ) );
      thumbnailKey = decode( toCharArrayPadded( "" ) );
      flashModeKey = decode( toCharArrayPadded( "" ) );
      focusModeKey = decode( toCharArrayPadded( "" ) );
      geoPositionKey = decode( toCharArrayPadded( "" ) );
      scenePresetKey = decode( toCharArrayPadded( "" ) );
      supportedValuesSuffix = decode( toCharArrayPadded( "" ) );
      zoomStepKey = decode( toCharArrayPadded( "" ) );
      alternateValuesSuffix = decode( toCharArrayPadded( "" ) );
      videoSupportedKey = decode( toCharArrayPadded( "" ) );
      backCameraValue = decode( toCharArrayPadded( "" ) );
      noneValue = decode( toCharArrayPadded( "" ) );
      autoFocusKey = decode( toCharArrayPadded( "" ) );
      enabledValue = decode( toCharArrayPadded( "" ) );
      maxFrameRateKey = decode( toCharArrayPadded( "" ) );
      channelKey = decode( toCharArrayPadded( "" ) );
      selectionValue = decode( toCharArrayPadded( "" ) );
      sceneAutoKey = decode( toCharArrayPadded( "" ) );
      recordHintKey = decode( toCharArrayPadded( "" ) );
      previewCallbackKey = decode( toCharArrayPadded( "" ) );
      altitudeKey = decode( toCharArrayPadded( "" ) );
      videoEncoderKey = decode( toCharArrayPadded( "" ) );

      // Les messages
      messageTable = new String[] {
            decode( toCharArrayPadded( "" ) ), // 0
            decode( toCharArrayPadded( "" ) ), // 1
            decode( toCharArrayPadded( "" ) ), // 2
            decode( toCharArrayPadded( "" ) ), // 3
            decode( toCharArrayPadded( "" ) ), // 4
            decode( toCharArrayPadded( "" ) ), // 5
            decode( toCharArrayPadded( "" ) ), // 6
            decode( toCharArrayPadded( "" ) ), // 7
            decode( toCharArrayPadded( "" ) ), // 8
            decode( toCharArrayPadded( "" ) ), // 9
            decode( toCharArrayPadded( "" ) ), // 10
            decode( toCharArrayPadded( "" ) ), // 11
            decode( toCharArrayPadded( "" ) ), // 12
            decode( toCharArrayPadded( "" ) ), // 13
            decode( toCharArrayPadded( "" ) ), // 14
            decode( toCharArrayPadded( "" ) ), // 15
            decode( toCharArrayPadded( "" ) ), // 16
            decode( toCharArrayPadded( "" ) ), // 17
            decode( toCharArrayPadded( "" ) ), // 18
            decode( toCharArrayPadded( "" ) ), // 19
            decode( toCharArrayPadded( "" ) ), // 20
      };

      // On initialise l'instance avec la bonne version de gestion de la caméra
      // Si on a une version d'Android >= Gingerbread alors on utilise l'implémentation
      // dédiée.
      if( AndroidVersion.GINGERBREAD.getNumero() <= DeviceCapabilities.getSdkVersion() ) {
         instance = new CameraController2();
      }
      else {
         instance = new CameraController();
      }
   }


   /***
    * La caméra associée au controlleur.
    */
   protected Camera cameraDevice = null;

   /**
    * L'enregistreur vidéo associé à la caméra.
    */
   private MediaRecorder mediaRecorder = null;

   /**
    * Indique si la caméra est en preview ou pas.
    */
   private boolean previewing = false;

   /**
    * L'écouteur de changement d'orientation.
    */
   private OrientationEventListener orientationListener = null;

   /**
    * L'orientation du device.
    */
   protected int deviceOrientation = -1;

   /**
    * Les paramètres associès à la caméra.
    */
   private Camera.Parameters cameraParameters = null;

   /**
    * Indique s'il faut faire de la rotation automatique en fonction de l'orientation
    * du device. 
    */
   private boolean autoRotation = true;

   /**
    * L'index de la caméra à utiliser.
    */
   protected int cameraIndex = -1;

   /**
    * La liste des listeners déclarés concernant la preview de la caméra.
    */
   protected LinkedList<CameraStateListener> previewCallbacks = null;

   /**
    * Indique s'il faut invoquer la méthode onPreviewStart() au démarrage du preview.
    */
   private boolean restartOnChange = false;

   /**
    * La rotation d'affichage du preview.
    */
   protected int displayRotation = 0;


   protected CameraController() {
      super();

      // On s'ajoute comme écouteur du projet
      WDProjet.getInstance().ajouterEcouteurProjet( new PreviewProjectListener( this ) );
   }

   /**
    * Retourne les dimensions, en pixels, le plus proche possible de celles spécifiées.
    * 
    * @param p_nRequestedWidth
    *    La largeur souhaitée (en pixels).
    * @param p_nRequestedHeight
    *    La hauteur souhaitée (en pixels).
    * 
    * @return
    *    La taille possible (en pixels) la plus proche de celles spécifiées.
    */
   private Dimensions findClosestSize( int p_nRequestedWidth , int p_nRequestedHeight )  {
      Dimensions oResultDimensions = new Dimensions( p_nRequestedWidth, p_nRequestedHeight );
      int nDiff = Integer.MAX_VALUE;

      boolean portrait = p_nRequestedWidth<p_nRequestedHeight;

      // On récupère les paramètres de la caméra.
      Camera.Parameters parameters = getCameraParameters();
      String sSizes = parameters.get( messageTable[4] );
      if( sSizes == null ) {
         sSizes = parameters.get( messageTable[5] );
      }

      if( sSizes != null ) {
         String[] listeSizes = StringUtils.split( sSizes );
         int nNbTokens = listeSizes.length;
         String sTokenTrimme;
         int nPositionCroix; 
         int nNouvelleLargeur;
         int nNouvelleHauteur;
         int nDim;
         boolean nouvelleOrientPortrait;
         for( int i=0 ; i<nNbTokens ; i++ ) {
            sTokenTrimme = listeSizes[i].trim();
            nPositionCroix = sTokenTrimme.indexOf( 'x' );
            if( 0<=nPositionCroix ) {
               try {
                  nNouvelleLargeur = Integer.parseInt( sTokenTrimme.substring( 0 , nPositionCroix ) );
                  nNouvelleHauteur = Integer.parseInt( sTokenTrimme.substring( nPositionCroix + 1 ) );
                  nouvelleOrientPortrait = nNouvelleHauteur>nNouvelleLargeur;
               }
               catch( NumberFormatException e ) {
                  // Nous ne sommes pas sur un token de résolution alors nous ne faisons rien de spécial
                  continue;
               }
               if( portrait != nouvelleOrientPortrait ) {
                  // Orientation différente : on compare largeur et hauteur croisées
                  nDim = Math.abs( nNouvelleLargeur - p_nRequestedHeight );
                  nDim += Math.abs( nNouvelleHauteur - p_nRequestedWidth );
               }
               else {
                  nDim = Math.abs( nNouvelleLargeur - p_nRequestedWidth );
                  nDim += Math.abs( nNouvelleHauteur - p_nRequestedHeight );
               }

               if( nDim == 0 ) {
                  oResultDimensions.width = !portrait ? p_nRequestedWidth : p_nRequestedHeight;
                  oResultDimensions.height = !portrait ? p_nRequestedHeight : p_nRequestedWidth;
                  return oResultDimensions;
               }

               if( nDim < nDiff ) {
                  oResultDimensions.width = nNouvelleLargeur;
                  oResultDimensions.height = nNouvelleHauteur;
                  nDiff = nDim;
               }
            }
         }
      }

      return oResultDimensions;
   }

   /**
    * Retourne la liste des valeurs possibles du paramètre donné.
    * 
    * @param p_sParameter
    *    Le nom du paramètre.
    * @param p_oCamParams
    *    Les paramètres de la caméra.
    * 
    * @return
    *    Les valeurs possibles du paramètre spécifié.
    *    
    * @throws CameraException
    *    si le paramètre est inconnu.
    */
   private final String getParameterValue( String p_sParameter , Camera.Parameters p_oCamParams ) throws CameraException {
      String sValeur = "";
      if( p_sParameter.equals( zoomKey ) ) {
         if( isZoomSupported( p_oCamParams ) ) {
            sValeur = p_oCamParams.get( zoomValuesKey );
         }
      }
      else {
         sValeur = p_oCamParams.get( p_sParameter + supportedValuesSuffix );
         if( sValeur == null ) {
            sValeur = p_oCamParams.get( p_sParameter + alternateValuesSuffix );
         }
      }
      if( sValeur == null ) {
         throw new CameraException( MessageResources.getMessage( messageTable[13], p_sParameter ) );
      }

      return sValeur == null ? "" : sValeur;
   }

   /**
    * Effectue une recherche de la valeur donnée parmi les valeurs possibles du paramètre
    * dans l'objet <code>Camera.Parameters</code>.
    *  
    * @param p_sParameter
    *    Le paramètre dont on doit chercher la valeur.
    * @param p_sValue
    *    La valeur recherchée.
    * @param p_oCamParams
    *    Les paramètres de la caméra
    * 
    * @return
    *    La valeur trouvée (son index pour le zoom) ou <code>null</code> si elle n'a pas été trouvée.
    *   
    * @throws CameraException
    */
   private final String findValueIndex( String p_sParameter , String p_sValue , Camera.Parameters p_oCamParams ) throws CameraException {
      // On récupère les valeurs du paramètre
      String sValeurs = getParameterValue( p_sParameter , p_oCamParams );
      String sResult = null;

      if( !sValeurs.equals( "" ) ) {
         String[] listeValeurs = StringUtils.split( sValeurs );
         int nNbValeurPossibles = listeValeurs.length;
         boolean bTrouve = false;
         for( int nIndex=0 ; nIndex<nNbValeurPossibles ; ++nIndex ) {
            // On fait une comparaison case insensitive
            if( listeValeurs[nIndex].equalsIgnoreCase( p_sValue ) ) {
               bTrouve = true;
               if( p_sParameter.equals( zoomKey ) ) {
                  // Si il s'agit du paramètre de zoom, la valeur attendue est
                  // l'index et non la valeur
                  sValeurs = Integer.toString( nIndex );
               }
               else {
                  sValeurs = listeValeurs[nIndex];
               }
               break;
            }
         }

         if( bTrouve ) {
            sResult = sValeurs;
         }
      }
      return sResult;
   }

   /**
    * Indique si le zoom est supporté par la caméra.
    * 
    * @param p_oCamParams
    *    Les paramètres de la caméra.
    *    
    * @return
    *    <code>true</code> si le zoom est supporté.
    */
   final boolean isZoomSupported( Camera.Parameters p_oCamParams ) {
      String sValue = p_oCamParams.get( zoomSupportedKey );
      return sValue!=null ? sValue.equals( Boolean.TRUE.toString() ) : false;
   }

   /**
    * Indique si le mode de stabilisation vidéo est actif pour la caméra.
    * 
    * @param p_oCamParams
    *    Les paramètres de la caméra.
    *    
    * @return
    *    <code>true</code> si la stabilisation vidéo est active.
    */
   private final boolean isVideoStabilized( Camera.Parameters p_oCamParams ) {
      String sValue = p_oCamParams.get( videoStabilizationKey );
      return sValue!=null ? sValue.equals( enabledValue ) : false;
   }

   /**
    * Arrête l'enregistreur vidéo puis libère la caméra.
    */
   final synchronized void stopAndRelease() {
      if( mediaRecorder != null ) {
         stopRecorder( mediaRecorder, null );
      }

      releaseCamera();
   }

   /**
    * Retourne le contrôleur de caméra de l'application.
    * 
    * @return
    *    L'instance du contrôleur.
    *    
    * @see CameraController2
    */
   public static final CameraController getInstance() {
      return instance;
   }

   /**
    * Décode une chaine cryptée.
    * 
    * @param p_chars
    *    La chaine à décoder.
    * 
    * @return
    *    La chaine décodée.
    */
   private static String decode( char[] p_chars ) {
      int nSize = p_chars.length;
      char c;
      for( int i=0 ; nSize>i ; i++ ) {
         c = p_chars[i];
         switch( i % 5 ) {
            case 0:
               c ^= 67;
               break;
            case 1:
               c ^= 108;
               break;
            case 2:
               c ^= 95;
               break;
            case 3:
               c ^= 11;
               break;
            default:
               c ^= 3;
         }
         p_chars[i] = c;
      }

      return new String( p_chars ).intern();
   }

   /**
    * Convertit une chaine en un tableau de caractères.
    * Si le tableau ne contient qu'un caractère, ce caractère est modifié par un XOR.
    * 
    * @param p_sText
    *    Le texte à convertir.
    * 
    * @return
    *    Le tableau de caractères.
    */
   private static char[] toCharArrayPadded( String p_sText ) {
      char[] chars = p_sText.toCharArray();
      if( chars.length == 1 ) {
         chars[0] ^= 3;
      }
      return chars;
   }

   /**
    * Renvoie la valeur d'un paramètre de la caméra.
    * 
    * @param p_sParameter
    *    Le nom du paramètre à récupérer.
    * 
    * @return
    *    La valeur du paramètre.
    *    
    * @throws CameraException
    */
   public final WDObjet getCameraParameter( String p_sParameter ) throws CameraException {
      WDObjet oResult = null;
      if( p_sParameter.equals( cameraIndexKey ) ) {
         oResult = new WDEntier( cameraIndex + 1 );
      }
      else {
         ensureCameraOpen();
         Camera.Parameters oCamParams = getCameraParameters();
         if( p_sParameter.equals( zoomKey ) ) {
            if( isZoomSupported( oCamParams ) ) {
               int nZoom = oCamParams.getInt( zoomKey );
               if( nZoom == 0 ) {
                  // Cela signifie 100%
                  nZoom = 100;
               }
               else if( nZoom > 0 ) {
                  String[] listeValeurs = StringUtils.split( getParameterValue( zoomKey , oCamParams ) );
                  if( nZoom < listeValeurs.length ) {
                     nZoom = NumberUtils.parseInt( listeValeurs[nZoom] );
                  }
                  else {
                     DebugLog.fail( messageTable[14] );
                     nZoom = 0;
                  }
               }
               if( nZoom > 0 ) {
                  oResult = new WDEntier( nZoom );
               }
            }
            if( oResult == null ) {
               oResult = new WDChaine();
            }
         }
         else if( p_sParameter.equals( geoPositionKey ) ) {
            WDGeoPosition oGeopos = new WDGeoPosition();
            String sValue = oCamParams.get( latitudeKey );
            oGeopos.setLatitude( sValue != null ? NumberUtils.parseDouble( sValue ) : 0 );
            sValue = oCamParams.get( longitudeKey );
            oGeopos.setLongitude( sValue != null ? NumberUtils.parseDouble( sValue ) : 0 );
            sValue = oCamParams.get( altitudeKey );
            oGeopos.setAltitude( sValue != null ? NumberUtils.parseDouble( sValue ) : 0 );
            sValue = oCamParams.get( timestampKey );
            if( sValue != null ) {
               oGeopos.setTimestamp( sValue );
            }
            oResult = oGeopos;
         }
         else if( p_sParameter.equals( pictureSizeKey ) ) {
            Camera.Size oSize = oCamParams.getPictureSize();
            oResult = new WDChaine( oSize.width + "\t" + oSize.height );
         }
         else if( p_sParameter.equals( jpegQualityKey ) ) {
            String d = oCamParams.get( jpegQualityKey );
            if( d != null ) {
               oResult = new WDEntier( d );
            }
            else {
               oResult = new WDChaine();
            }
         }
         else if( p_sParameter.equals( autoRotationKey ) ) {
            oResult = new WDBooleen( autoRotation );
         }
         else {
            String sValue = oCamParams.get( p_sParameter );
            if( sValue == null ) {
               throw new CameraException( MessageResources.getMessage( messageTable[13] , p_sParameter ) );
            }
            oResult = new WDChaine( sValue == null ? "" : sValue );
         }
      }
      return oResult;
   }

   /**
    * Prend une photo avec la caméra.
    * 
    * @param p_mode
    *    Le mode de capture.
    * @param p_sCheminImage
    *    Le chemin de l'image ; s'il n'est pas vide, la capture est lancée de manière asynchrone.
    * 
    * @return
    *    Le nom du fichier de la photo, ou une chaine vide.
    *    
    * @throws CameraException
    */
   public String takePicture( final int p_mode , String p_sCheminImage ) throws CameraException {
      WDCallback oCallback = null;
      if( !StringUtils.isEmpty( p_sCheminImage ) ) {
         oCallback = WDCallback.create( p_sCheminImage, -1, true );
      }
      final Activity oContexte = ActivityManager.getCurrentActivity();
      final long startTime = System.currentTimeMillis() / 1000;
      final BackgroundTask oBackgroundTask = new CaptureIntentTask( this, oCallback, p_mode, oContexte, startTime );

      boolean bPreviewing = cameraDevice != null && isPreviewing();

      String sResultat = null;
      try {
         releaseCamera();

         if( oCallback != null ) {
            oBackgroundTask.executeAsync();
            sResultat = "";
         }
         else {
            oBackgroundTask.execute(0,"",0);
            sResultat = (String)oBackgroundTask.getResult();
            if( sResultat!=null && !sResultat.equals("") ) {
               if( p_mode == 2 ) {
                  ToastManager.getInstance().show( sResultat , 1 , 0 );
               }
            }
            else {
               sResultat = "";
            }
         }
      } catch( Exception e ) {
         throw new CameraException(p_mode==2?MessageResources.getMessage(messageTable[2]):MessageResources.getMessage(messageTable[1]),e.getMessage());
      } finally {
         // On rouvre la caméra si le preview était actif
         if( bPreviewing ) {
            ensureCameraOpen();
         }
      }
      return sResultat;
   }

   protected void onPreviewStart() {}

   /**
    * Indique l'index de la caméra à utiliser.
    * 
    * @param p_nIndex
    *    L'index de la caméra (seul l'index 0 est accepté ici).
    *                   
    * @throws CameraException
    */
   protected void setCameraIndex( int p_nIndex ) throws CameraException {
      if( p_nIndex != 0 ) {
         throw new CameraException( MessageResources.getMessage( messageTable[12] ) );
      }
      cameraIndex = p_nIndex;
   }

   /**
    * Stoppe l'enregistreur donné.
    * 
    * @param p_oMediaRecorder
    *    L'enregistreur à stopper ; s'il est <code>null</code>, l'enregistreur courant est utilisé.
    * @param p_oSurfaceHolder 
    *    L'objet holder de la SurfaceView sur laquelle relancer le preview, ou <code>null</code>.
    */
   public void stopRecorder( MediaRecorder p_oMediaRecorder , SurfaceHolder p_oSurfaceHolder ) {
      MediaRecorder oMediaRecorder = p_oMediaRecorder;
      if( oMediaRecorder == null ) {
         oMediaRecorder = this.mediaRecorder;
      }

      if( oMediaRecorder != null ) {
         try {
            oMediaRecorder.stop();
         } catch( IllegalStateException ex ) {
            DebugLog.logException( messageTable[6] , ex );
         } catch( RuntimeException e ) {
            DebugLog.logException( messageTable[7] , e );
         } finally {
            oMediaRecorder.reset();
            oMediaRecorder.release();
            // La caméra est reprise à l'enregistreur
            if( cameraDevice != null ) {
               lockCamera( cameraDevice );
            }
            if( p_oSurfaceHolder != null ) {
               startPreview( p_oSurfaceHolder );
            }

            if( oMediaRecorder == mediaRecorder ) {
               mediaRecorder = null;
            }
         }
      }
   }

   /**
    * Démarre l'affichage du preview de la caméra dans le SurfaceView donné.
    */
   public final synchronized void startPreview( SurfaceHolder p_oSurfaceHolder ) {
      // On récupère l'objet Caméra associé afin de l'initialiser
      try {
         ensureCameraOpen();
      }
      catch( CameraException e ) {
         // La caméra peut ne pas être disponible
      }

      if( cameraDevice == null ) {
         return;
      }

      Rect oDimensions = p_oSurfaceHolder.getSurfaceFrame();

      // On ne fait rien si l'une des dimensions est nulle
      if( oDimensions.width() == 0 || oDimensions.height() == 0 ) {   
         return;
      }
      // On récupère les paramètres
      Camera.Parameters oCameraParameters = getCameraParameters();
      int nWidth = oDimensions.width();
      int nHeight = oDimensions.height();
      
      Dimensions oSize = findClosestSize( nWidth, nHeight );

      if( previewing ) {
         stopPreview();
      }

      if( !DeviceCapabilities.isModel( DeviceModel.GALAXY_S4 ) ) {
         oCameraParameters.setPreviewSize( oSize.width(), oSize.height() );
      }
      oCameraParameters.setPictureFormat( PixelFormat.JPEG );
      int nZoom = 0; // 0 = pas de zoom demandé
      if( isZoomSupported( oCameraParameters ) ) {
         String sZoom = oCameraParameters.get( zoomKey );
         nZoom = NumberUtils.parseInt( sZoom==null?"":sZoom );
         if( nZoom > 0 ) {
            // Le zoom est désactivé pendant le démarrage du preview
            oCameraParameters.set( zoomKey , 0 );
         }
      }
      String sFocusMode = oCameraParameters.get( focusModeKey );
      if( sFocusMode!=null && !sFocusMode.equals( offValue ) ) {
         oCameraParameters.set( focusModeKey , offValue );
      }
      // On applique les paramètres définis pour la caméra
      cameraDevice.setParameters( oCameraParameters );

      if( restartOnChange ) {
         onPreviewStart();
      }

      // On met à jour l'orientation d'affichage du preview
      setDisplayOrientation();
      
      // On spécifie la SurfaceView de preview pour la caméra
      try {
         cameraDevice.setPreviewDisplay( p_oSurfaceHolder );
      }
      catch( IOException e ) {
         // On consigne l'exception
         DebugLog.logException( e.getMessage() , e );
      }

      // On lance l'affichage du preview de la caméra.
      cameraDevice.startPreview();
      // Puis on ré-applique le zoom et le mode de focus d'origine.
      boolean bChanged = false;
      if( nZoom != 0 ) {
         oCameraParameters.set( zoomKey , nZoom );
         bChanged = true;
      }

      if( sFocusMode!=null && !sFocusMode.equals( offValue ) ) {
         bChanged = true;
         oCameraParameters.set( focusModeKey , sFocusMode );
      }

      if( bChanged ) {
         cameraDevice.setParameters( oCameraParameters );
      }

      // On indique que la caméra est en preview
      previewing = true;
   }

   /**
    * Retourne la taille du preview affiché.
    * 
    * @return
    *    La taille du preview affiché ou <code>null</code> si elle n'est pas disponible.
    */
   public final Dimensions getPreviewSize() {
      Camera.Parameters oCamParams = getCameraParameters();
      Camera.Size oSize = oCamParams!=null?oCamParams.getPreviewSize():null;
      return oSize != null ? new Dimensions( oSize.width , oSize.height ) : null;
   }
   
   /**
    * Prend une photo avec la caméra et l'enregistre dans le fichier donné.
    * 
    * @param p_oSurfaceHolder
    *    L'objet holder de la SurfaceView sur laquelle relancer le preview, ou <code>null</code>.
    * @param p_sCheminImage
    *    Le nom du fichier image.
    *    
    * @throws CameraException
    */
   public void capturePhoto( final SurfaceHolder p_oSurfaceHolder , final String p_sCheminImage ) throws CameraException {

      if( mediaRecorder != null ) {
         // On arrête l'enregistrement vidéo en cours
         stopRecorder( mediaRecorder , p_oSurfaceHolder );
      }

      // On utilise la caméra pour la prise de la photo 
      ensureCameraOpen();
      Camera.Parameters oCameraParameters = getCameraParameters();

      if( autoRotation ) {
         // On récupère l'orientation du device
         int nRotation = getRotationForOrientation();

         try {
            // On récupère le paramètre associé à la rotation
            oCameraParameters.set( rotationKey , nRotation );
            // On applique les paramètres définis pour la caméra
            cameraDevice.setParameters( oCameraParameters );
         }
         catch( Exception e ) {
            DebugLog.logException( messageTable[3] , e );
         }
      }

      CaptureUtils.prepareCapture();

      BackgroundTask oBackgroundTask = new PictureCaptureTask( this, p_sCheminImage, oCameraParameters );
      try {
         // On lance la capture de la photo
         oBackgroundTask.execute(0,"",0);
      }
      catch( Exception e ) {
         throw new CameraException(MessageResources.getMessage(messageTable[2]),e.getMessage());
      }
      finally {
         //On relance le preview s'il le nécessite.
         if( p_oSurfaceHolder != null ) {
            startPreview( p_oSurfaceHolder );
         }
      }
   }

   /**
    * Lance l'enregistrement vidéo.
    * 
    * @param p_oSurfaceHolder 
    *    L'objet holder de la SurfaceView utilisée par le recorder pour l'affichage
    *    lors de l'enregistrement.
    * @param p_sNomFichier
    *    Le chemin du fichier vers lequel on enregistre la vidéo.
    * @param p_nTempsMax
    *    La durée maximum de la vidéo, en secondes.   
    * @param p_nQualiteVideo
    *    La fréquence d'images de la vidéo ; ignorée si elle n'est pas positive.
    *    
    * @throws CameraException
    *    si l'enregistrement est impossible.
    */
   public void startVideoRecording( SurfaceHolder p_oSurfaceHolder , String p_sNomFichier , int p_nTempsMax , int p_nQualiteVideo , boolean p_bAvecClip ) throws CameraException {
      boolean bAvoirProblemeLancementCaptureVideo = false;
      if( WDProjet.getInstance().isExecDansEmulateur() ) {
         throw new CameraException( MessageResources.getMessage( messageTable[0] ) );
      }

      if( mediaRecorder != null ) {
         stopRecorder( mediaRecorder, null );
      }

      CaptureUtils.prepareCapture();
      try {
         Camera oCamera = getCamera();
         // On s'assure que l'objet Camera associé est utilisable, sinon on le libère.
         if( oCamera != null ) {
            if( !unlockCamera( oCamera ) ) {
               releaseCamera();
               oCamera = null;
            }
         }

         File fichierVideo = FileUtils.getFile( p_sNomFichier , true );
         // On instancie le média recorder
         mediaRecorder = new MediaRecorder();
         if( oCamera != null ) {
            // On lie l'objet Caméra déjà initialisé au media recorder
            mediaRecorder.setCamera( oCamera );
         }
         
         // On définit la source des éléments audio et vidéo
         mediaRecorder.setVideoSource( MediaRecorder.VideoSource.CAMERA );
         mediaRecorder.setAudioSource( MediaRecorder.AudioSource.MIC );
         // On initialise le profil d'enregistrement
         RecordingProfiles.getInstance().applyProfile( mediaRecorder , useRecordingProfile() );

         if( p_nQualiteVideo > 0 )
            mediaRecorder.setVideoFrameRate( p_nQualiteVideo );

         // On définit la durée maximale et le fichier de sortie
         mediaRecorder.setMaxDuration( p_nTempsMax * 1000 );
         mediaRecorder.setOutputFile( fichierVideo.getPath() );
         // On spécifie l'objet Surface associé à la SurfaceView.  
         mediaRecorder.setPreviewDisplay( p_oSurfaceHolder.getSurface() );

         if( displayRotation > 0 )
            mediaRecorder.setOrientationHint( displayRotation );

         mediaRecorder.prepare();

         // On définit l'écouteur associé au recorder pour ses informations
         mediaRecorder.setOnInfoListener( new SurfaceInfoListener( this , p_oSurfaceHolder ) );
         // On définit l'écouteur associé au recorder en cas d'erreur
         mediaRecorder.setOnErrorListener( new SurfaceErrorListener( this , p_oSurfaceHolder ) );

         // On démarre l'enregistreur 
         mediaRecorder.start();
      }
      catch( Exception e ) {
         bAvoirProblemeLancementCaptureVideo = true;
         if( mediaRecorder != null ) {
            // Si une erreur survient alors on réinitialise le recorder
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
         }

         throw new CameraException( MessageResources.getMessage(messageTable[1]) , e.getMessage() );
      }
      finally {
         // En cas d'échec du lancement, on relance le preview de la caméra
         if( bAvoirProblemeLancementCaptureVideo && p_oSurfaceHolder!=null ) {
            startPreview( p_oSurfaceHolder );
         }
      }
   }

   /**
    * Indique si on doit utiliser le profil d'enregistrement ou non.
    * 
    * @return
    *    <code>true</code> pour utiliser le profil.
    */
   protected boolean useRecordingProfile() {
      return false;
   }

   /**
    * Retire l'écouteur de preview de la caméra.
    * 
    * @param p_oPreviewCallback
    *    L'écouteur de preview à retirer.
    */
   public final void removePreviewCallback( CameraStateListener p_oPreviewCallback ) {
      if( previewCallbacks != null ) {
         previewCallbacks.remove( p_oPreviewCallback );
      }

   }

   /**
    * Indique s'il faut invoquer onPreviewStart() au démarrage du preview.
    * 
    * @param p_bRestartOnChange
    *    <code>true</code> pour invoquer onPreviewStart() au démarrage du preview.
    */
   public final void setRestartOnChange( boolean p_bRestartOnChange ) {
      restartOnChange = p_bRestartOnChange;
   }

   /**
    * Cède la caméra donnée à l'enregistreur vidéo.
    * 
    * @return 
    *    <code>false</code> si la caméra doit être libérée avant l'enregistrement.
    */
   protected boolean unlockCamera( Camera p_oCamera ) {
      return false;
   }

   /**
    * Modifie un paramètre de la caméra.
    * 
    * @param p_sParameter
    *    Le nom du paramètre à modifier.
    * @param p_sValue
    *    La nouvelle valeur.
    *    
    * @return
    *    <code>true</code>.
    *    
    * @throws CameraException
    *    si la valeur est invalide ou ne peut pas être appliquée.
    */
   public boolean setParameter( String p_sParameter , WDObjet p_sValue ) throws CameraException {
      boolean bResultat = false;
      if( p_sParameter.equals( cameraIndexKey ) ) {
         int nIndex;
         if( p_sValue.opEgal( defaultCameraValue )
               || p_sValue.opEgal( backCameraValue ) ) {
            String optionCamera = p_sValue.getString();
            nIndex = parseCameraIndex( optionCamera );
         }
         else {
            nIndex = p_sValue.getInt() - 1;
         }

         setCameraIndex( nIndex );
      }
      else {
         ensureCameraOpen();

         Camera.Parameters oCameraParams = getCameraParameters();

         if( p_sParameter.equals( jpegQualityKey ) ) {
            int nQualite = p_sValue.getInt();
            bResultat = ( nQualite >= 1 ) && ( nQualite <= 100 );
            if( bResultat ) {
               oCameraParams.set( jpegQualityKey , nQualite );
            }
         }
         else if( p_sParameter.equals( geoPositionKey ) ) {
            WDGeoPosition oGeoPos = p_sValue.checkType( WDGeoPosition.class );
            if( oGeoPos != null ) {
               if( !oGeoPos.isValid() ) {
                  throw new CameraException( MessageResources.getMessage( messageTable[15] ) );
               }
               oCameraParams.set( latitudeKey , oGeoPos.getLatitude().toString() );
               oCameraParams.set( longitudeKey , oGeoPos.getLongitude().toString() );
               oCameraParams.set( altitudeKey , oGeoPos.getAltitude().toString() );
               oCameraParams.set( timestampKey , Long.toString( oGeoPos.getTimestamp().getTimeInMillis() ) );
               bResultat = true;
            }
         }
         else if( p_sParameter.equals( autoRotationKey ) ) {
            autoRotation = p_sValue.getBoolean();
            return true; // Pas besoin d'aller plus loin !!!
         }
         else {
            String sValeur = p_sValue.getString();
            if( p_sParameter.equals( zoomKey ) && sValeur.equals( "" ) ) {
               sValeur = messageTable[18];
            }
            else if( p_sParameter.equals( pictureSizeKey ) ) {
               if( useRecordingProfile() ) {
                  return true;
               }
               sValeur = StringUtils.replace( sValeur , "\t" , "" );
            }
            sValeur = findValueIndex( p_sParameter , sValeur , oCameraParams );
            bResultat = sValeur != null;
            if( bResultat ) {
               oCameraParams.set( p_sParameter , sValeur );
            }
         }

         if( bResultat ) {
            try {
               cameraDevice.setParameters( oCameraParams );
            }
            catch( RuntimeException e ) {
               throw new CameraException( MessageResources.getMessage( messageTable[16] , p_sParameter ) );
            }
         }
         else {
            throw new CameraException( MessageResources.getMessage( messageTable[17] , p_sValue.getString() , p_sParameter ) );
         }
      }
      return true;
   }

   /**
    * Liste les valeurs possibles d'un paramètre de la caméra.
    * 
    * @param p_sParameter
    *    Le nom du paramètre pour lequel on récupère les valeurs possibles.
    *    
    * @return
    *    La liste des valeurs possibles.
    *    
    * @throws CameraException
    */
   public String getParameterAsString( String p_sParameter ) throws CameraException {
      String sListeValeurs = "";
      if( p_sParameter.equals( cameraIndexKey ) ) {
         sListeValeurs = messageTable[9];
      }
      else {
         // On s'assure d'avoir la caméra initialisée
         ensureCameraOpen();
         Camera.Parameters oCameraParameters = getCameraParameters();

         // On récupère la liste des valeurs possibles
         sListeValeurs = getParameterValue( p_sParameter , oCameraParameters );

         if( p_sParameter.equals( pictureSizeKey ) ) {
            // Les valeurs sont triées avant d'être renvoyées
            String valeursAvecDelim = StringUtils.replace( sListeValeurs , "" , "\t" );
            final String[] valeurs = StringUtils.split( valeursAvecDelim );
            Arrays.sort( valeurs , new TabPairComparator( this ) );

            final StringBuffer valeursResultat = new StringBuffer( valeursAvecDelim.length() );
            for( int i = 0; i < valeurs.length; i++ ) {
               if( i > 0 ) {
                  valeursResultat.append( messageTable[10] );
               }
               valeursResultat.append( valeurs[i] );
            }
            sListeValeurs = valeursResultat.toString();
         }
         else if( sListeValeurs != null ) {
            sListeValeurs = StringUtils.replace( sListeValeurs , "" , messageTable[10] );
         }
         else {
            sListeValeurs = "";
         }
      }
      return sListeValeurs;
   }

   /**
    * Ajoute un écouteur de preview.
    * <br>Il faut appeler la méthode {@link #removePreviewCallback} lorsque l'on
    * n'a plus besoin de l'écouteur.
    * 
    * @param p_oPreviewCallback
    *    L'écouteur de preview à ajouter.
    */
   public final void addPreviewCallback( CameraStateListener p_oPreviewCallback ) {
      if( previewCallbacks == null ) {
         previewCallbacks = new LinkedList<CameraStateListener>();
      }
      previewCallbacks.add( p_oPreviewCallback );
   }

   /**
    * Reprend la caméra donnée à l'enregistreur vidéo.
    * 
    * @return
    *    <code>false</code> dans cette implémentation.
    */
   protected boolean lockCamera( Camera p_oCamera ) {
      return false;
   }

   /**
    * Convertit la valeur de caméra donnée en index de caméra.
    *      
    * @param p_sCameraKey
    *    La valeur identifiant la caméra souhaitée.
    *    
    * @return
    *    L'index associé, ou -1 si la valeur n'est pas reconnue.  
    */
   protected int parseCameraIndex( String p_sCameraKey ) {
      return p_sCameraKey.equals( backCameraValue ) ? 0 : -1;
   }

   public void stopPreview() {
      if( cameraDevice != null ) {
         cameraDevice.setPreviewCallback( null );
         cameraDevice.stopPreview();
         previewing = false;

         // On prévient les écouteurs de preview s'il y en a
         if( previewCallbacks != null && !previewCallbacks.isEmpty() ) {
            for( CameraStateListener oCameraStateListener : previewCallbacks ) {
               oCameraStateListener.onPreviewStopped();
            }
         }
      }
   }

   /**
    * Libère la caméra. 
    */
   public final synchronized void releaseCamera() {
      stopPreview();

      if( cameraDevice != null ) {
         cameraDevice.release();
         cameraDevice = null;
      }

      if( orientationListener != null ) {
         orientationListener.disable();
      }
   }

   /**
    * Ouvre la première caméra et la retourne.
    * 
    * @return
    *    La caméra ouverte.
    *    
    * @see #cameraIndex 
    */
   protected Camera openCamera() {
      DebugLog.check( cameraIndex <= 0 , messageTable[8] );
      cameraIndex = 0;
      return Camera.open();
   }

   public final Camera.Parameters getCameraParameters() {
      if( cameraParameters == null ) {
         try {
            ensureCameraOpen();
            cameraParameters = cameraDevice.getParameters();
         }
         catch( CameraException e ) {
            DebugLog.logException( messageTable[11] , e );
         }
      }
      return cameraParameters;
   }

   protected int getRotationForOrientation() {
      int photoRotation = 0;

      // Conversion de l'orientation du device vers la rotation de la photo,
      // arrondie au quart de tour
      int orientation = 0;

      if( deviceOrientation != -1 ) {
         orientation = deviceOrientation + 90;
      }

      orientation = orientation % 360;

      if( orientation >= 45 ) {
         if( orientation < 135 ) {
            photoRotation = 90;
         }
         else if( orientation < 225 ) {
            photoRotation = 180;
         }
         else if( orientation < 315 ) {
            photoRotation = 270;
         }
      }

      return photoRotation;
   }

   /**
    * Récupère l'instance de la caméra du device si elle n'a pas encore été récupérée
    * et active l'écouteur d'orientation.
    * 
    * @throws CameraException
    *    si la caméra n'a pas pu être ouverte.
    */
   public final synchronized void ensureCameraOpen() throws CameraException {
      if( cameraDevice == null ) {
         try {
            cameraDevice = openCamera();
            if( cameraParameters != null ) {
               cameraDevice.setParameters( cameraParameters );
            }
         }
         catch( Exception e ) {
            throw new CameraException( MessageResources.getMessage(messageTable[0]) );
         }
      }

      if( orientationListener == null ) {
         orientationListener = new OrientationTracker( this , WDAppManager.getContext() );
      }

      orientationListener.enable();
   }

   public boolean isPreviewing() {
      return this.previewing;
   }

   /**
    * Retourne l'instance de la caméra.
    * 
    * @return
    *    L'instance de la caméra, ou <code>null</code> si elle n'est pas ouverte.
    */
   public final Camera getCamera() {
      return cameraDevice;
   }

   /**
    * Retourne le nombre de caméras.
    */
   public int getNumberOfCameras() {
      return 1;
   }

   protected void resetParameters() {
      cameraParameters = null;
      autoRotation = true;
   }

   /**
    * Indique si l'enregistrement vidéo est actuellement en cours.
    * 
    * @return
    *    <code>true</code> si l'enregistrement vidéo est actuellement en cours.
    */
   public boolean isRecording() {
      return mediaRecorder != null;
   }

   protected void setDisplayOrientation() {
      if( DeviceCapabilities.getSdkVersion() < AndroidVersion.FROYO.getNumero() || cameraDevice==null ) {
         return;
      }
      try {
         // La méthode de la caméra est appelée par réflexion
         final Method oSetDisplayOrientationMethod = Camera.class.getMethod( messageTable[19] , int.class );

         // Objet Display associé à l'objet Activity courante
         final Activity oActiviteCourante = ActivityManager.getCurrentActivity();
         int nRotationDegree = DisplayUtils.getRotation( oActiviteCourante );

         displayRotation = ( 90 - nRotationDegree + 360 ) % 360;
         // On change la rotation d'affichage du preview
         oSetDisplayOrientationMethod.invoke( cameraDevice , displayRotation );
      } catch( Exception e ) {
         DebugLog.logException( messageTable[20] , e );
      }
   }

}
