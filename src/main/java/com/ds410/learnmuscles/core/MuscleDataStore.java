/*
 * Loads muscles from an XML asset into the base map keyed by Id. It answers three kinds of query
 * over that map: substring search on id or name, a page filter on the Pages field, and a fixed
 * ordering for each of four body pages. The fixed lists are looked up by exact id, so the asset's
 * Id values must match those strings character for character.
 */
package com.ds410.learnmuscles.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MuscleDataStore extends FileDataStoreBase<Muscle>
{

	public MuscleDataStore(String filename, DataStreamProvider provider)
	{
		super(filename, provider);
	}

	@Override
	public void load()
	{
		
		try
		{
			Document dom = this.loadXMLAsDom(this.mStreamProvider
					.GetDataStreamAsset(mFilename));

			NodeList nl = dom.getDocumentElement().getChildNodes();
			int len = nl.getLength();
			for (int i = 0; i < len; i++)
			{
				// Skips the whitespace text and comment nodes that getChildNodes returns among the
				// elements.
				if (nl.item(i) instanceof Element)
				{
					Element e = (Element) nl.item(i);

					// parse
					String id = e.getAttribute("Id");
					// A missing attribute comes back as an empty string, so every field of the
					// Muscle is non-null.
					String action = e.getAttribute("Action");
					String comments = e.getAttribute("Comments");
					String image = e.getAttribute("Image");
					String insertion = e.getAttribute("Insertion");
					String name = e.getAttribute("Name");
					String origin = e.getAttribute("Origin");
					String pages = e.getAttribute("Pages");
					String referral = e.getAttribute("Referral");
					String nerve = e.getAttribute("Nerve");

					// save
					Muscle m = new Muscle();
					m.setId(id);
					m.setAction(action);
					m.setComments(comments);
					m.setImage(image);
					m.setInsertion(insertion);
					m.setName(name);
					m.setOrigin(origin);
					m.setPages(pages);
					m.setReferral(referral);
					m.setNerve(nerve);

					
					// A repeated Id overwrites the muscle stored earlier under it.
					mInternalStorage.put(m.getId(), m);
				}
			}
			
			
		} catch (Exception e)
		{
			// A null document from loadXMLAsDom fails on its first use and ends up here, leaving
			// the store empty.
			e.printStackTrace();
		}
	}

	@Override
	public Collection<Muscle> onSearch(String query)
	{
		ArrayList<Muscle> ret = new ArrayList<Muscle>();
		for (Muscle muscle : mInternalStorage.values())
		{
			// Case-sensitive, so a query of "biceps" misses a muscle named "Biceps Brachii" unless
			// its id contains that text.
			if(muscle.getId().contains(query) || muscle.getName().contains(query))
			{
				ret.add(muscle);
			}
		}
		
		return ret;
	}

	@Override
	public Muscle getById(String id)
	{
		return mInternalStorage.get(id);
	}
	
	public Collection<Muscle> getByPage(String page)
	{
		// Both sides are lowercased with the default locale, so "Arm" and "arm" select the same
		// muscles. The match is by substring, so any Pages value that contains the page text
		// counts.
		page = page.toLowerCase(Locale.getDefault());
		ArrayList<Muscle> ret = new ArrayList<Muscle>();
		for (Muscle m : this.getAll())
		{
			if(m.getPages().toLowerCase(Locale.getDefault()).contains(page))
				ret.add(m);
		}
		return ret;
	}

	/**
	 * Returns muscles for one of four pages in a fixed order instead of map order. The page is
	 * lowercased first, so "Face" selects the face list.
	 */
	public Collection<Muscle> getByPageSortSpecial(String page)
	{
		page = page.toLowerCase(Locale.getDefault());
		ArrayList<Muscle> ret = new ArrayList<Muscle>();
		
		// Any other page keeps this empty array, which gives an empty result.
		String[] strs = {};
		
		if (page.equals("face"))
			strs = new String[]{ "Masseter", "Temporalis", "Occipitalis", "Frontalis", "Orbicularis Oculi", 
					"Depressor Supercilii", "Procerus","Nasalis", "Levator Labii Superioris",
					"Zygomaticus Minor", "Zygomaticus Major", "Buccinator", "Risorius",
					"Orbicularis Oris", "Mentalis", "Depressor Labii Inferioris", "Depressor Anguli Oris",
					"Mylohyoid", "Digastric", "Stylohyoid", "Omohyoid", "Sternohyoid" };
		
		else if (page.equals("arm"))
			strs = new String[]{ "Latissimus Dorsi", "Upper Trapezius", "Middle Trapezius", "Lower Trapezius",
			"Rhomboid Major", "Rhomboid Minor", "Levator Scapula", "Serratus Anterior",
			"Pectoralis Major", "Deltoid (Anterior-Middle)", "Deltoid (Posterior-Middle)",
			"Teres Major", "Teres Minor", "Infraspinatus", "Supraspinatus", "Subscapularis",
			"Subclavius", "Pectoralis Minor", "Coracobrachialis", "Biceps Brachii", 
			"Brachioradialis", "Triceps", "Anconeus", "Supinator", "Pronator Teres",
			"Pronator Quadratus", "Extensor Carpi Ulnaris", "Extensor Carpi Radialis Brevis",
			"Extensor Carpi Radialis Longus", "Palmaris Longus", "Flexor Carpi Ulnaris",
			"Flexor Carpi Radialis", "Extensor Digitorum", "Extensor Indicis", 
			"Flexor Digitorum Profundus", "Flexor Digitorum Superficialis",
			"Extensor Pollicis Longus", "Extensor Pollicis Brevis", "Abductor Pollicis Longus",
			"Opponens Pollicis", "Abductor Pollicis Brevis", "Adductor Pollicis",
			"Dorsal Interossei (Hand)", "Lumbricals", "Opponens Digiti Minimi",
			"Abductor Digiti Minimi (Hand)", "Flexor Digiti Minimi Brevis"};
		
		else if (page.equals("torso"))
			strs = new String[]{ "Spinalis", "Longissimus", "Iliocostalis", "Multifidus",
			"Rotatores", "Levator Costarum", "Interspinalis Lumborum", "Intertransversarii",
			"Quadratus Lumborum", "Splenius Capitis", "Rectus Capitis Posterior Major",
			"Rectus Capitis Posterior Minor", "Obliquus Capitis Inferior", "Obliquus Capitis Superior",
			"Sternocleidomastoid", "Scalenus Anterior", "Scalenus Medius", "Scalenus Posterior Inferior",
			"Longus Colli", "Longus Capitis", "Platysma", "Rectus Abdominis", "Transverse Abdominis", "External Obliques",
			"Internal Obliques", "External Intercostals", "Internal Intercostals",
			"Serratus Posterior Inferior", "Serratus Posterior Superior"};
		
		else if (page.equals("leg"))
			strs = new String[]{ "Psoas Major", "Iliacus", "Pectineus", "Adductor Longus",
			"Adductor Brevis", "Adductor Magnus", "Tensor Fasciae Latae", "Gluteus Maximus",
			"Gluteus Medius", "Gluteus Minimus", "Piriformis", "Gemellus Superior", "Gemellus Inferior", 
			"Obturator Internus", "Obturator Externus", "Quadratus Femoris", "Semitendinosus", "Semimembranosus",
			"Biceps Femoris", "Vastus Lateralis", "Vastus Intermedius", "Vastus Medialis", "Rectus Femoris",
			"Sartorius", "Gracilis", "Tibialis Anterior", "Extensor Digitorum Longus", "Extensor Digitorum Brevis",
			"Extensor Hallucis Brevis", "Peroneus Longus", "Peroneus Brevis", "Peroneus Tertius", "Gastrocnemius",
			"Popliteus", "Soleus", "Tibialis Posterior",  "Flexor Digitorum Longus",
			"Abductor Digiti Minimi (Foot)", "Flexor Digitorum Brevis", "Abductor Hallucis" };
		
		// Each name is an exact, case-sensitive key lookup. A name with no stored muscle adds null
		// at its position, so the result always has as many entries as the list.
		for (String str : strs)
			ret.add(this.getById(str));
		
		return ret;
	}
}
