package fr.pcsoft.wdjava.media;

import android.media.MediaPlayer;
import android.net.Uri;
import android.webkit.URLUtil;

import fr.pcsoft.wdjava.core.application.WDAppManager;
import fr.pcsoft.wdjava.core.application.WDProjet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioPlayer
{
	private static AudioPlayer instance=null;
	MediaPlayer mediaPlayer=null;

	private static final String[] decodedStrings;
	static {

		decodedStrings = new String[] {
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars(""))};
	}

	private AudioPlayer()
	{
		// On ajoute un écouteur de projet lié au lecteur.
		WDProjet.getInstance().ajouterEcouteurProjet(new RecorderProjectListener(this));
	}

	public static AudioPlayer getInstance()
	{
		if (instance == null)
		{
			instance = new AudioPlayer();
		}
		return instance;
	}

	final void releasePlayer()
	{
		if (mediaPlayer!=null)
		{
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}

	public static final boolean isPlaying()
	{
		if ((instance != null) && (instance.getPlayer() != null))
			return instance.getPlayer().isPlaying();
		return false;
	}

	private MediaPlayer getPlayer() {
		return mediaPlayer;
	}

	private static String decodeString(char[] chars) {
		int len=chars.length;
		for (int i=0;len>i;i++)
		{
			char ch=chars[i];
			int offset=0;
			switch(i%5)
			{
				case 0:offset=123;break;
				case 1:offset=63;break;
				case 2:offset=103;break;
				case 3:offset=15;break;
				default:offset=6;break;
			}
			offset^=ch;
			chars[i]=(char)offset;
		}
		return new String(chars).intern();
	}

	private static char[] toKeyChars(String s)
	{
		char[] chars=s.toCharArray();
		if (chars.length==1)
		{
			chars[0]^=6;
		}
		return chars;
	}
	
	public void play(final String fichier, final boolean attendreFin, final boolean bouclerLecture) throws CameraException
	{
		try
		{
			// Si une lecture est en cours, on l'arrête et on libère le lecteur.
			if (mediaPlayer != null)
			{
				stopPlayback();
				releasePlayer();
			}
		} catch (final Exception e2)
		{
			throw e2;
		}

		// On prépare le lecteur selon la source : ressource, URL ou fichier
		FileInputStream fds=null;
		final int resId=fr.pcsoft.wdjava.core.ressources.ResourceUtils.getResourceId(fichier);
		if (resId>0)
		{
			// cas d'une ressource
			// On utilise l'identifiant de la ressource
			mediaPlayer=MediaPlayer.create(WDAppManager.getContext(), resId);
		}
		else if (URLUtil.isNetworkUrl(fichier))
		{
			// cas d'une ressource sur internet
			WDAppManager.warn(decodedStrings[1]);
			mediaPlayer = MediaPlayer.create(WDAppManager.getContext(),Uri.parse(fichier));
		}
		else
		{
			File fic=fr.pcsoft.wdjava.file.FileUtils.getFile(fichier);
			if (!fic.exists())
				throw new CameraException(fr.pcsoft.wdjava.core.ressources.messages.MessageResources.getMessage(decodedStrings[0], fichier));
			mediaPlayer = new MediaPlayer();
			try
			{
				// On ouvre le fichier en lecture et on attache son descripteur au lecteur
				fds=new FileInputStream(fic);
				mediaPlayer.setDataSource(fds.getFD());
				mediaPlayer.prepare();
			} catch (final Exception e1)
			{
				releasePlayer();
				throw new CameraException(e1.getMessage());
			} finally
			{
				// Le lecteur garde son propre descripteur : le fichier peut être fermé
				if (fds!=null)
				{
					try
					{
						fds.close();
					} catch (IOException e)
					{}
				}
			}
		}
		try
		{
			if (mediaPlayer!=null)
			{
				if (attendreFin)
				{
					// lancer la lecture du son
					final fr.pcsoft.wdjava.core.utils.BackgroundTask play=new PlaybackStartTask(this);
					try
					{
						play.execute(0, "", 0);
					} catch (Exception e)
					{
						fr.pcsoft.wdjava.core.debug.DebugLog.logException(decodedStrings[2], e);
					}
					finally
					{
						releasePlayer();
						if (fds!=null)
						{
							try
							{
								fds.close();
							} catch (IOException e)
							{}
						}
					}
				} else
				{
					// On lance la lecture sans attendre la fin
					if (bouclerLecture)
					{
						mediaPlayer.setLooping(true);
					} else
					{
						mediaPlayer.setOnCompletionListener(new CompletionStreamCloser(this, new FileInputStream[]{fds}));
					}
					mediaPlayer.start();
				}
			}
		} catch (final Exception e)
		{
			throw e;
		}
	}

	/**
	 * Arrête la lecture du son
	 */
	public final void stopPlayback()
	{
		if (mediaPlayer!=null)
		{
			// on teste l'etat du mediaPlayer pour savoir s'il doit être arrêté
			if (mediaPlayer.isPlaying())
				mediaPlayer.stop();
		}
	}

}
