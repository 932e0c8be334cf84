package com.britero.FrasesFelizDiaDeLaSemana;

import android.support.v4.content.FileProvider;

/**
 * Subclass of FileProvider without added behaviour.
 */
public class FileProviderWrapper extends FileProvider
{
}
